public abstract interface Refreshable {
  public abstract void reset();
  
  public abstract void refresh();
}
