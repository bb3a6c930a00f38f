/**
 * Applet entry class: it takes all its behavior from MainApplet and supplies only the applet info
 * text.
 */
public class Defence2 extends MainApplet {
	
	public String getAppletInfo() {
		return "-= Defence2 (Super Defence) =-\n"
		+"Copyright (c) 2010-2014 Example Games (www.examplegames.example)\n"
		+"Version date 2012-07-02\n"
		+"Programming: John Doe\n"
		+"Graphics: Jane Roe";
	}
	
}
