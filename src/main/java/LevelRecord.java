/**
 * A won level's score and its fields, kept scrambled in memory until they are sent
 */

class LevelRecord {
    
    private JitterCounter level;
    private TimeSplitCounter score;
    private Scrambler[] fields;
    private Scrambler session;
    private Scrambler data;
    
    final ProgressTracker owner;
    
    protected LevelRecord(ProgressTracker owner, int level, long score, String[] fields, String session, String data) {
        boolean flag=MainApplet.flagOnce;
        this.owner=owner;
        this.level=new JitterCounter(level);
        this.score=new TimeSplitCounter(score);
        
        int len=fields.length;
        this.fields=new Scrambler[len];
        for (int i=0; i<len; i++) {
            this.fields[i]=new Scrambler(fields[i]);
            if (flag) return;
            if (flag) break;
        }
        
        this.session=new Scrambler(session);
        this.data=new Scrambler(data);
        
    }
    
    protected int getLevel() {
        return level.getValue();
    }
    
    protected long getScore() {
        return score.getValue();
    }
    
    protected String[] getFields() {
        boolean flag=MainApplet.flagOnce;
        int len=fields.length;
        String[] result=new String[len];
        for (int i=0; i<len; i++) {
            if (flag) return result;
            result[i]=fields[i].unscramble();
            if (flag) break;
        }
        return result;
    }
    
    protected String getSession() {
        return session.unscramble();
    }
    
    protected String getData() {
        return data.unscramble();
    }
}
