/**
 * LevelRecord (data object)
 */

class LevelRecord {
    
    private JitterCounter count;
    private TimeSplitCounter time;
    private Scrambler[] names;
    private Scrambler nameA;
    private Scrambler nameB;
    
    final ProgressTracker owner;
    
    protected LevelRecord(ProgressTracker owner, int count, long time, String[] names, String nameA, String nameB) {
        boolean flag=MainApplet.flagOnce;
        this.owner=owner;
        this.count=new JitterCounter(count);
        this.time=new TimeSplitCounter(time);
        
        int len=names.length;
        this.names=new Scrambler[len];
        for (int i=0; i<len; i++) {
            this.names[i]=new Scrambler(names[i]);
            if (flag) return;
            if (flag) break;
        }
        
        this.nameA=new Scrambler(nameA);
        this.nameB=new Scrambler(nameB);
        
    }
    
    protected int getCount() {
        return count.getValue();
    }
    
    protected long getTime() {
        return time.getValue();
    }
    
    protected String[] getNames() {
        boolean flag=MainApplet.flagOnce;
        int len=names.length;
        String[] result=new String[len];
        for (int i=0; i<len; i++) {
            if (flag) return result;
            result[i]=names[i].unscramble();
            if (flag) break;
        }
        return result;
    }
    
    protected String getNameA() {
        return nameA.unscramble();
    }
    
    protected String getNameB() {
        return nameB.unscramble();
    }
}
