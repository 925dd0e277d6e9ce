package com.welrira.ucl;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;

/**
 * Subclasses override drawReport. The same panel draws pages on screen as a Scrollable view and on
 * paper, where it is its own Printable for every page.
 */
public class Report extends JPanel implements Scrollable, Pageable, Printable
{
   public static final byte PORTRAIT=0;
   public static final byte LANDSCAPE=1;

   /**
    * linesPerPage, and from it numPages, is taken from these values by orientation.
    */
   public static final int PORTRAIT_LINES_PER_PAGE=84;
   public static final int LANDSCAPE_LINES_PER_PAGE=50;

   protected String reportTitle;
   protected Vector reportDetails;
   protected double scaleFactor=1.0;
   protected byte pageLayout;
   protected int numRecords, Xorigin, Yorigin;
   protected boolean showReport=false;

   protected PrinterJob printJob;
   protected PageFormat pageFormat;
   protected int lineSpacing=10;
   protected int linesPerPage, numPages, currentPage=0;
   protected boolean printPage=false;
   protected int maxUnitIncrement=10;
   protected Dimension imageSize, printedImageSize;


public Report(String reportTitle, Vector reportDetails,
        double scaleFactor)
{
   this.reportTitle=reportTitle;
   this.reportDetails=reportDetails;
   this.scaleFactor=scaleFactor;
   showReport=true;
   currentPage=0;
   numRecords=this.reportDetails.size();
   Xorigin=0;
   Yorigin=0;
   // This must follow the numRecords assignment, since setPage derives numPages from it.
   setPage(PORTRAIT);
}

public Report()
{
   reportTitle="";
   reportDetails=new Vector();
   showReport=true;
   currentPage=0;
   numRecords=reportDetails.size();
   Xorigin=0;
   Yorigin=0;
   setPage(PORTRAIT);
}


protected void drawReport(Graphics2D g2, int pageNumber)
{ // Override me
}


    /**
     * This method sets the orientation of the page (PORTRAIT or
     * LANDSCAPE) used for the report. The default paper is A4.
     */

public void setPage(byte layout)
{   double pageHeight, pageWidth;
    pageLayout=layout;
    Paper page=new Paper();

    // A4 (297 x 210 mm) at 2.88 units per mm
    pageHeight=855.36;
    pageWidth=604.8000000000001;

    page.setSize(pageWidth, pageHeight);
    // The imageable area covers the whole sheet. Margins come only from Xorigin and Yorigin.
    page.setImageableArea(0.0, 0.0,
       page.getWidth(), page.getHeight());

    if (layout==PORTRAIT)
    {   printJob=PrinterJob.getPrinterJob();
    	pageFormat=printJob.defaultPage();
    	pageFormat.setOrientation(PageFormat.PORTRAIT);
        pageFormat.setPaper(page);
    	printJob.setPageable(this);

	// The image size includes twice each origin, scaled. With origins 0 at scale 1.5 it is 870 x
	// 1260.
	int imgWidth=(int)Math.round((580+Xorigin*2)*scaleFactor);
	int imgHeight=(int)Math.round((840+Yorigin*2)*scaleFactor);
	imageSize=new Dimension(imgWidth, imgHeight);
	printedImageSize=new Dimension(565, 770);

	linesPerPage=PORTRAIT_LINES_PER_PAGE; }

    else if (layout==LANDSCAPE)
    {   printJob=PrinterJob.getPrinterJob();
    	pageFormat=printJob.defaultPage();
    	// REVERSE_LANDSCAPE is used, not LANDSCAPE.
    	pageFormat.setOrientation(PageFormat.REVERSE_LANDSCAPE);
        pageFormat.setPaper(page);
    	printJob.setPageable(this);

	int imgWidth=(int)Math.round((840+Xorigin*2)*scaleFactor);
	int imgHeight=(int)Math.round((580+Yorigin*2)*scaleFactor);
	imageSize=new Dimension(imgWidth, imgHeight);
	printedImageSize=new Dimension(770, 565);

	linesPerPage=LANDSCAPE_LINES_PER_PAGE; }

    // Integer division rounds the page count up. 84 records give 1 page and 85 give 2. 0 records
    // give (-1/84)+1=1, because Java truncates toward zero.
    numPages=((numRecords-1)/linesPerPage)+1; }


public void setLinesPerPage(int lines)
{   linesPerPage=lines;
    // lines must be positive, or the division throws ArithmeticException.
    numPages=((numRecords-1)/linesPerPage)+1; }


public Dimension getPreferredScrollableViewportSize()
{return getPreferredSize();}


/* getScrollableUnitIncrement method allows you to set the
       amount incremented when the scroll arrows
       are selected. This class increments the number
       of pixels specified by the maxUnitIncrement
       variable.
*/
public int getScrollableUnitIncrement(Rectangle visibleRect,
        int orientation, int direction)
{   int currentPosition=0;
    //set currentPosition to the upper left position of viewport
    if (orientation==SwingConstants.HORIZONTAL)
    {   currentPosition=visibleRect.x; }
    else
    {   currentPosition=visibleRect.y; }

    //Return the number of pixels between currentPosition
    //and the nearest maxUnitIncrement position in the
    //required scroll direction.
    if (direction < 0)
    {   int newPosition=currentPosition-(currentPosition/
			maxUnitIncrement)*maxUnitIncrement;
        // From y=37 with increment 10, up scrolls 7 and down scrolls 3. When already aligned, as
        // at y=40, up scrolls a full 10.
        return (newPosition==0)?maxUnitIncrement:newPosition; }

    else
    {   return ((currentPosition/maxUnitIncrement)+1)*
	        maxUnitIncrement-currentPosition; }
}


/**
 * A block scroll leaves one unit increment of the previous view still visible.
 */
public int getScrollableBlockIncrement(Rectangle visibleRect,
        int orientation, int direction)
{   if (orientation==SwingConstants.HORIZONTAL)
    {   return visibleRect.width-maxUnitIncrement; }

    else
    {   return visibleRect.height-maxUnitIncrement; }
}


/**
 * Not tracking the viewport keeps the page at image size, so the scroll pane shows scrollbars
 * instead of squeezing it.
 */
public boolean getScrollableTracksViewportWidth()
{return false;}


public boolean getScrollableTracksViewportHeight()
{return false;}


/**
     * This method allows you to set the maximum number of pixels that
     * the view will scroll in the horizontal and vertical directions.
     * The default is 10 pixels.
     */

public void setMaxUnitIncrement(int pixels)
{   maxUnitIncrement=pixels; }


public int getNumberOfPages()
{   return numPages; }


public PageFormat getPageFormat(int pagenum)
{   return pageFormat; }


public Printable getPrintable(int pagenum)
{   return this; }


public int getLinesPerPage()
{   return linesPerPage; }


/**
 * currentPage is 0-based internally. getCurrentPage and showPage use 1-based numbers.
 */
public int getCurrentPage()
{   return currentPage+1; }


public void showPage(int pageNum)
{   currentPage=pageNum-1;
    repaint(); }


public void reScale(double scaleFactor)
{ this.scaleFactor=scaleFactor;

    if (pageLayout==PORTRAIT)
    {     int imgWidth=(int)Math.round((580+Xorigin*2)*this.scaleFactor);
	int imgHeight=(int)Math.round((840+Yorigin*2)*this.scaleFactor);
	imageSize=new Dimension(imgWidth, imgHeight);
	printedImageSize=new Dimension(565, 770); }

    else if (pageLayout==LANDSCAPE)
    {     int imgHeight=(int)Math.round((580+Yorigin*2)*this.scaleFactor);
  	int imgWidth=(int)Math.round((840+Xorigin*2)*this.scaleFactor);
	imageSize=new Dimension(imgWidth, imgHeight);
	printedImageSize=new Dimension(770, 565); }

  repaint(); }


public double getScale()
{return scaleFactor;}


public Dimension getImageSize()
{return imageSize;}


public String getReportTitle()
{return reportTitle;}


public byte getPageLayout()
{return pageLayout;}


public boolean printReport()
{ if (printJob.printDialog()==true)
  {  Xorigin = 20;
     Yorigin = 40;
     //Double buffering is switched off while the report is printed
     RepaintManager currentManager = RepaintManager.currentManager(this);
     boolean doubleBuffered = currentManager.isDoubleBufferingEnabled();
     currentManager.setDoubleBufferingEnabled(false);
     // print moves currentPage through the printed pages; the page on screen is put back after.
     int viewedPage = currentPage;
     try
     {   printJob.print();
	      //Now that we are done with this print job, set the
	      //component back to its previous double-buffering state.
	      currentManager.setDoubleBufferingEnabled(doubleBuffered);
	      currentPage = viewedPage;
	      return true; }
     catch (Exception ex)
     {   currentManager.setDoubleBufferingEnabled(doubleBuffered);
	      currentPage = viewedPage;
	      ex.printStackTrace();
	      return false; }  }

 // A cancelled print dialog returns false without printing.
 return false; }


    /**
     * This method is called by the system to do the drawing when the
     * JPanel is responding to a repaint. It draws the current page
     * with the screen margins and updates the preferred size.
     */

@Override
public void paintComponent(Graphics g)
   {  super.paintComponent(g);
      Graphics2D g2=(Graphics2D)g;

      // The screen origins are reset on every paint, overriding the print origins.
      Xorigin = 10;
      Yorigin = 20;


   drawReport(g2, currentPage);

   // imageSize is only recomputed by setPage and reScale. This pushes the current size to the
   // enclosing scroll pane.
   setPreferredSize(getImageSize());
   revalidate();
}


    /**
     * This method is called by the system when we are printing.
     * It keeps track of what page is being printed (starting at page 0).
     * It returns PAGE_EXISTS if pagenum is within range and NO_SUCH_PAGE
     * otherwise.
     */

public int print(Graphics g, PageFormat pf, int pagenum)
throws PrinterException
{if (pagenum>=0&&pagenum<numPages)
    { currentPage=pagenum;
	 drawReport((Graphics2D)g, pagenum);
	 return Printable.PAGE_EXISTS; }
 else
    {return Printable.NO_SUCH_PAGE;} }

}
