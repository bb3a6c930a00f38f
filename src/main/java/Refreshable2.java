/**
 * Contract with two no-argument callbacks, goBack and buyCredits, for implementers to supply.
 */
public interface Refreshable2 {

    public void goBack();

    public void buyCredits();
}
