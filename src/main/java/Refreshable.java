/**
 * Callbacks through which a confirmation overlay reports the user's answer; ItemPanel implements
 * both and closes its overlay in each.
 */
public abstract interface Refreshable {
  public abstract void confirmed();
  
  public abstract void cancelled();
}
