/*
 * Canvas that draws a progress bar: a bordered, sunken frame filled in proportion to Position
 * between Min and Max. setBounds sizes an offscreen image and the number of fill steps,
 * setPosition clamps the value and turns it into a count of steps, and update draws everything
 * into the image through paint before copying it to the screen.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class ProgressBar extends Canvas{
    public int Max=100;
    public int Min=0;
    public int Position=0;
    private int marginLeft=10;
    private int marginTop=10;
    private int barHeight=30;
    private int barWidth=15;
    private int gap=2;
    private Image buffer;
    private int filledWidth=0;
    private int unitWidth=10; // width of a unit
    public Color m_colProg=Color.blue;
    public Color m_colBG=Color.white;
    public Color m_colBorder=Color.gray;
    public Color m_colInset=Color.white;
    public Color m_colPanelBG=Color.lightGray;
    public Color m_colLine=Color.black;
    /** Creates a new instance of ProgressBar */
    public ProgressBar(int min,int max) {
        Max = max;
        Min = min;
    }
    /**
     * Draws the outer border, the three nested rectangles of the sunken frame and dark top and
     * left edges, then the fill.
     */
    public void paint(Graphics g){
	Dimension dim=getSize();
	g.setColor(m_colBorder);
	g.drawRect(0,0,dim.width-3,dim.height-3);
	g.setColor(m_colInset);
	g.drawRect(1,1,dim.width-3,dim.height-3);
        g.setColor(m_colPanelBG);
	g.draw3DRect(marginLeft,marginTop,dim.width-(2*marginLeft)-1,barHeight,false);
	g.draw3DRect(marginLeft+1,marginTop+1,dim.width-(2*marginLeft)-3,barHeight-2,false);
	g.drawRect(marginLeft+2,marginTop+2,dim.width-(2*marginLeft)-5,barHeight-4);
        g.setColor(m_colLine);
	g.drawLine(marginLeft+2,marginTop+2,-marginLeft+dim.width-4,marginTop+2);
	g.drawLine(marginLeft+2,marginTop+2,marginLeft+2,marginTop+barHeight-3);
        updateSolidbar(g);
    }
    //Set max
    public void setMaximum(int Max){
	// setMaximum and setMinimum leave the fill as it is; it changes at the next setPosition.
	this.Max=Max;
    }
    //Get max
    public int getMaximum(){
	return this.Max;
    }
    //Get Min;
    public int getMinimum(){
        return this.Min;
    }
    //Set min
    public void setMinimum(int Min){
	this.Min=Min;
    }
    //get position
    public int getPosition(){
        return this.Position;
    }
    //Get preferred size
    public Dimension getPreferredSize(){
    	return getMinimumSize();
    }
    //set bounds and recreate the buffer
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x,y,width,height);
        // unitWidth is a count of fill steps, not pixels: width 200 gives (200 - 20 - 5) / (15 +
        // 2) = 10 steps.
        unitWidth=(width-(2*marginLeft)-5)/(barWidth+gap);
        if( ( width > 0 ) && ( height > 0 ) )
        	buffer = createImage(width,height);
        update(); 
      }

    //get minimumSize
    public Dimension getMinimumSize(){
        // Also the preferred size: 35 by 50 pixels, both margins plus one segment width across and
        // both margins plus the bar height down.
        return (new Dimension((2*marginLeft)+barWidth,(2*marginTop)+barHeight));
    }
    //update: draw in buffer and paint it.
    public void update(){
    	// Takes no argument and draws through getGraphics; any exception, e.g. when no image or
    	// graphics can be had yet, is swallowed and nothing is drawn.
    	Dimension dim=getSize();
    	try{
    		if( ( buffer == null ) && ( dim.width > 0 ) && ( dim.height > 0 ) )
    			buffer=createImage(dim.width,dim.height);
    		Graphics g=buffer.getGraphics();
    		Graphics gp = getGraphics();
    		g.clipRect(0,0,dim.width,dim.height);
    		g.setFont(getFont());
    		g.setColor(getBackground());
    		g.fillRect(0,0,dim.width,dim.height);
    		g.setColor(gp.getColor());
    		paint(g);
    		gp.clipRect(0,0,dim.width,dim.height);
    		gp.drawImage(buffer,0,0,this);
    	}catch(Exception e){}
    }
    //set position
    public void setPosition(int Position){
        // Out-of-range values are clamped; inside the range the fill is the integer share of
        // unitWidth, so with Min 0, Max 100 and 10 steps, position 57 fills 5 steps. Equal Min and
        // Max give a full bar.
        if (Position<Min){
            this.Position=Min;
	    filledWidth=0;
	}else if(Position>Max){
            this.Position=Max;
	    filledWidth=unitWidth;
	}else{
            this.Position=Position;
	    filledWidth=(Max==Min)?unitWidth:unitWidth*(Position-Min)/(Max-Min);
	}
 	update();
    }
    public void updateSolidbar(Graphics g){
     Dimension dim=getSize();
     g.setColor(getBackground());
     g.fillRect(marginLeft+4,marginTop+4,dim.width-(2*marginLeft)-6,barHeight-7);
     g.fillRect(marginLeft+4,marginTop+4,dim.width-(2*marginLeft)-6,barHeight-7);
     g.setColor(m_colProg);
     // Scales the steps to the inner width: at width 200 the inner width is 174, and 5 of 10 steps
     // give 87 pixels.
     int tempWidth=((dim.width-(2*marginLeft)-6)*filledWidth)/unitWidth;
     g.fillRect(marginLeft+4,marginTop+4,tempWidth,barHeight-7);


    }
}
