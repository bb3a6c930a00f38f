public interface Refreshable2 {

    public void syncState();

    public void clearState();
}
