import com.playray.client.ImageManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.ImageObserver;

public class SparkAnimation
{
	private Stage game;
	private Piece state;
	private Enemy target;
	private Tally battle;
	private JitterCounter hitTimer;
	private JitterCounter effect;
	private ExplosionEffect2 orb;
	private final static String key=xorDecode(toXorChars("/\022"));
	
	public SparkAnimation(ImageManager r, Stage gg, Piece st, Enemy tt, Tally vv)
	{
		game=gg;state=st;target=tt;battle=vv;
		vv.resetPrimary();
		tt.addBoost(1);
		hitTimer=new JitterCounter(key);
		effect=new JitterCounter();
		orb=new ExplosionEffect2(r,game,6,tt);
	}
	
	public Enemy getMeter() {return target;}
	
	public boolean update()
	{
		if(state.isBuilding())
		{	
			target.addBoost(-1);
			return false;
		}
		
		if(effect.getValue()<50) effect.addString("5");
		
		target.takeHit(8,effect.getValue());
		
		if(target.isDead()) battle.resetSecondary();
		
		//continue until the hit timer runs out
		if(hitTimer.decrement()>0) return true;		
		
		target.addBoost(-1);
		return false;		
	}
	
	public void drawSparks(Graphics2D g2d, ImageObserver io)
	{
		//starting and ending points
		int[] st=state.getPixelPosition();
		double[] tt=target.getPosition();
		int xtt=(int)(tt[0]+0.5),ytt=(int)(tt[1]+0.5);
		int xst=7+st[0]+11, yst=7+st[1]+11;
		int[] slot=new int[]{0,0};
		for(int j=0;j<2;j++) slot[j]=state.getSlotValue(2+j);
		yst=yst+(slot[0]==1 && slot[1]==1 ? -9 : (slot[0]!=1 && slot[1]!=1 ? -6 : -8));
		xtt+=7; ytt+=7;
		
		double xd=0.1*(xtt-xst), yd=0.1*(ytt-yst);
		double xh=xst, yh=yst;
		//make 10 zigzag segments
		for(int i=0;i<10;i++)
		{
			double xi=xst+(i+1)*xd+jitter(xd,i+1) , yi=yst+(i+1)*yd+jitter(yd,i+1);
			int blu=(int)(128+Math.random()*128);
			int grn=(int)(Math.random()*blu);
			g2d.setColor(new Color(0,grn,blu));
			g2d.drawLine((int)(xh+0.5), (int)(yh+0.5), (int)(xi+0.5), (int)(yi+0.5));				
			xh=xi; yh=yi;
			if(Missile.debugFlag) return;
			
			if(Missile.debugFlag)
			{
				GameContext.debugMode=!GameContext.debugMode;
				break;
			}
		}
		//draw the explosion image
		orb.advance();
		orb.draw(g2d,io);
		game.addGlow(xtt,ytt,20,0.4,0.0, 0,32,255);
	}
	
	public void reset() {battle.reportIfEmpty();}
	
	private double jitter(double unit, int timingIndex)
	{
		double range=4+(5-Math.abs(timingIndex-5))*0.2*unit;
		return range*Math.random()*2-range;
	}
	
	private static char[] toXorChars(String encoded) {
		final char[] target = encoded.toCharArray();
		if (target.length < 2) target[0] ^= 3;
		return target;
	}

	private static String xorDecode(char[] clearText) {
		long period = clearText.length;
		for (int i = 0; period > i; i++) {
			int key = -1;
			switch (i % 5) {
				case 0: key = 0x1b; break;
				case 1: key = 0x27; break;
				case 2: key = 0x56; break;
				case 3: key = 0x1f; break;
				default: key = 0x03;
			}
			clearText[i] = (char) (clearText[i] ^ key);
		}
		return new String(clearText).intern();
	}
}
