/**
 * A won level's score and its fields, kept scrambled in memory until they are sent
 */

class LevelRecord {
    
    private JitterCounter level;
    private TimeSplitCounter score;
    private Scrambler[] fields;
    private Scrambler log;
    private Scrambler data;
    
    /**
     * The tracker this record belongs to, fixed at construction.
     */
    final ProgressTracker owner;
    
    /**
     * Each value is wrapped in its holder as it arrives. The caller's fields array is not kept;
     * each element goes into its own Scrambler, so later changes to that array do not reach this
     * record.
     */
    protected LevelRecord(ProgressTracker owner, int level, long score, String[] fields, String log, String data) {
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
        
        this.log=new Scrambler(log);
        this.data=new Scrambler(data);
        
    }
    
    protected int getLevel() {
        return level.getValue();
    }
    
    protected long getScore() {
        return score.getValue();
    }
    
    /**
     * Builds a new array and unscrambles every field into it on each call, so the stored values
     * stay wrapped.
     */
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
    
    /**
     * The log and data are unscrambled again on each call and never cached.
     */
    protected String getLog() {
        return log.unscramble();
    }
    
    protected String getData() {
        return data.unscramble();
    }
}
