/*
 * Models one spark beam from a piece to an enemy. The constructor counts the spark in the tally
 * and on the target. update(), called once per tick, deals damage and returns true while the beam
 * lasts. It removes the target's spark count on both exits: when the piece starts upgrading, or
 * when hitTimer reaches 0. drawSparks renders a ten-segment zigzag plus an impact effect and a
 * glow, and finish() ends the spark in the tally.
 */
import com.playray.client.ImageManager;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.ImageObserver;

public class SparkAnimation
{
	private Stage stage;
	private Piece piece;
	private Enemy target;
	private Tally tally;
	private JitterCounter hitTimer;
	private JitterCounter damage;
	private ExplosionEffect2 impact;
	private final static String key=xorDecode(toXorChars("/\022"));
	
	public SparkAnimation(ImageManager images, Stage stage, Piece piece, Enemy target, Tally tally)
	{
		this.stage=stage;this.piece=piece;this.target=target;this.tally=tally;
		tally.addSpark();
		target.addSparks(1);
		hitTimer=new JitterCounter(key);
		damage=new JitterCounter();
		impact=new ExplosionEffect2(images,stage,6,target);
	}
	
	public Enemy getTarget() {return target;}
	
	public boolean update()
	{
		if(piece.isUpgrading())
		{	
			target.addSparks(-1);
			return false;
		}
		
		// The damage counter is only changed while its value is below 50.
		if(damage.getValue()<50) damage.addString("5");
		
		target.takeHit(8,damage.getValue());
		
		if(target.isDead()) tally.addKill();
		
		//continue until the hit timer runs out
		if(hitTimer.decrement()>0) return true;		
		
		target.addSparks(-1);
		return false;		
	}
	
	public void drawSparks(Graphics2D g, ImageObserver observer)
	{
		//starting and ending points
		int[] piecePos=piece.getPixelPosition();
		double[] targetPos=target.getPosition();
		int endX=(int)(targetPos[0]+0.5),endY=(int)(targetPos[1]+0.5);
		// The start is the piece's pixel position offset by 18 on both axes; the end is the
		// rounded target position offset by 7.
		int startX=7+piecePos[0]+11, startY=7+piecePos[1]+11;
		int[] slot=new int[]{0,0};
		for(int j=0;j<2;j++) slot[j]=piece.getSlotValue(2+j);
		// The start is raised 9 pixels when slots 2 and 3 both hold 1, 6 when neither does, and 8
		// when exactly one does.
		startY=startY+(slot[0]==1 && slot[1]==1 ? -9 : (slot[0]!=1 && slot[1]!=1 ? -6 : -8));
		endX+=7; endY+=7;
		
		// Each of the 10 points advances a tenth of the way; from x 0 to x 100 the points fall at
		// 10, 20, and so on up to 100 before jitter.
		double stepX=0.1*(endX-startX), stepY=0.1*(endY-startY);
		double lastX=startX, lastY=startY;
		//make 10 zigzag segments
		for(int i=0;i<10;i++)
		{
			double x=startX+(i+1)*stepX+jitter(stepX,i+1) , y=startY+(i+1)*stepY+jitter(stepY,i+1);
			int blue=(int)(128+Math.random()*128);
			int green=(int)(Math.random()*blue);
			g.setColor(new Color(0,green,blue));
			g.drawLine((int)(lastX+0.5), (int)(lastY+0.5), (int)(x+0.5), (int)(y+0.5));				
			lastX=x; lastY=y;
			if(Missile.debugFlag) return;
			
			if(Missile.debugFlag)
			{
				GameContext.debugMode=!GameContext.debugMode;
				break;
			}
		}
		//draw the explosion image
		impact.advance();
		impact.draw(g,observer);
		stage.addGlow(endX,endY,20,0.4,0.0, 0,32,255);
	}
	
	public void finish() {tally.endSpark();}
	
	private double jitter(double step, int segment)
	{
		// The range peaks mid-beam: with step 10, segment 5 gives 4+5*0.2*10=14, while segment 10
		// gives 4, so the last point lands within 4 pixels of the target; the result is uniform in
		// [-range, range).
		double range=4+(5-Math.abs(segment-5))*0.2*step;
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
