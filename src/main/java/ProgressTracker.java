import com.playray.tools.Tools;

import java.util.Vector;

/**
 * ProgressTracker (keeps the score lists of the levels; sends the scores of won levels in the background)
 */

class ProgressTracker implements Runnable {
    
    private GameContext context;
    private BoardPanel board;
    private String[][][] scoreLists;
    private Vector<Object> jobs;
    private boolean running;
    
    protected ProgressTracker(GameContext context) {
        this.context=context;
        scoreLists=new String[LevelLayout.levelCount][][];
        jobs=new Vector<Object>();
        running=true;
        Thread thread=new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }
    
    // The board shows the lists; null while a level is played
    protected void setBoard(BoardPanel board) {
        this.board=board;
    }
    
    // Fetches the list of the level again, after the jobs already waiting
    protected synchronized void load(int level) {
        Integer job=Integer.valueOf(level);
        jobs.removeElement(job);
        jobs.addElement(job);
    }
    
    // A won level: its progress is saved, its score sent
    protected synchronized void addScore(JitterCounter level, long score, String[] fields, String log, String data) {
        context.progress.raiseLevelResult(level.getValue(), 1);
        jobs.addElement(new LevelRecord(this, level.getValue(), score, fields, log, data));
        load(level.getValue());
    }
    
    // Returns {nick, fields of the client data..., time} of the rank in the level's list, or null
    protected String[] getRow(int level, int rank) {
        String[][] rows=scoreLists[level];
        if (rows==null || rank>=rows.length) return null;
        String[] fields=rows[rank][3].split(",");
        String[] row=new String[fields.length+2];
        row[0]=rows[rank][0];
        System.arraycopy(fields, 0, row, 1, fields.length);
        row[fields.length+1]=rows[rank][2];
        return row;
    }
    
    // Stops at once
    protected synchronized void stopNow() {
        jobs.removeAllElements();
        running=false;
    }
    
    // Stops once the waiting scores are sent
    protected void stopAfterSending() {
        running=false;
    }
    
    public void run() {
        while (true) {
            Object job=takeJob();
            if (job instanceof LevelRecord) {
                LevelRecord record=(LevelRecord) job;
                context.client.submitScore(context.applet.getScoreListName(record.getLevel()), record.getScore(), record.getData());
            } else if (job!=null) {
                int level=((Integer) job).intValue();
                scoreLists[level]=context.client.getScoreList(context.applet.getScoreListName(level));
                BoardPanel shown=board;
                if (shown!=null) shown.repaintScore();
            } else {
                if (!running) return;
                Tools.sleep(100);
            }
        }
    }
    
    private synchronized Object takeJob() {
        return jobs.isEmpty() ? null : jobs.remove(0);
    }
}
