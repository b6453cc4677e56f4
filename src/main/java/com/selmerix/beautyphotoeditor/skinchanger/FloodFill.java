/*
 * Copies a bitmap into a new ARGB_8888 bitmap of the given size, then recolours the connected
 * region around a start pixel with a scanline fill. A pixel belongs to the region when its packed
 * ARGB int lies between two bounds taken from the start pixel and it is not fully transparent
 * zero. Each matching row span is filled, then the pixels just above and below it are queued as
 * seeds for later spans.
 */
package com.selmerix.beautyphotoeditor.skinchanger;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import java.util.LinkedList;
import java.util.Queue;

public class FloodFill {
 
    public static Bitmap floodFill(Bitmap sourceBitmap, int targetX, int targetY,int w, int h,
            int newColor) {
    	
    	// The result is w by h and the source is drawn at the origin. A smaller source leaves the
    	// rest transparent zero, and a larger one is clipped.
    	Bitmap resultBitmap=Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
    	Canvas canvas=new Canvas(resultBitmap);
    	canvas.drawBitmap(sourceBitmap, 0, 0, null);
        // get the color of the target pixel  
        try{
        // A start point outside the result returns the plain copy with nothing filled.
        if(!(targetX<resultBitmap.getWidth()&&targetX>=0&&targetY<resultBitmap.getHeight()&&targetY>=0))return resultBitmap;
        int targetColor = resultBitmap.getPixel(targetX, targetY);
 
        int width = resultBitmap.getWidth();
        int height = resultBitmap.getHeight();
        // accepted color range around the target pixel's value
        int lowerBound = (int) (targetColor*1.2f);
        // The whole packed int is compared, not each channel. Opaque colours are negative ints, so
        // the 1.2 product is the lower bound: a start value of -100 gives the range -120 to -80.
        int upperBound = (int) (targetColor*0.8f);
 
        Queue<Point> q = new LinkedList<Point>();
        
       
        
        if (resultBitmap.getPixel(targetX, targetY)>= lowerBound && resultBitmap.getPixel(targetX, targetY) <=upperBound 
        		&&resultBitmap.getPixel(targetX, targetY)!=0x00000000) {
            q.add(new Point(targetX, targetY));
 
            int x1;
            int nextX;
            while (!q.isEmpty()) {
                Point p = q.poll();
 
                // A point can be queued more than once before it is filled, so it is checked again
                // when it comes off the queue.
                if ((resultBitmap.getPixel(p.x, p.y)>= lowerBound && resultBitmap.getPixel(p.x, p.y) <=upperBound 
                		&&resultBitmap.getPixel(p.x, p.y)!=0x00000000)) {
                    x1 = p.x;
                    nextX = x1+1;
                    // This walks left from the point itself while pixels match and are not yet
                    // newColor, so x1 stops on the first column that fails, or on -1.
                    while (x1 >=0 
                    		&&(resultBitmap.getPixel(x1, p.y)>= lowerBound && resultBitmap.getPixel(x1, p.y) <=upperBound 
                    		&&resultBitmap.getPixel(x1, p.y)!=0x00000000)
                    		&&resultBitmap.getPixel(x1, p.y)!=newColor) {
                        x1--;
                    }
                    // This walks right from the next column, so nextX stops on the first column
                    // that fails, or on the width.
                    while (nextX <=width-1 
                   		    &&(resultBitmap.getPixel(nextX, p.y)>= lowerBound && resultBitmap.getPixel(nextX, p.y) <=upperBound 
                            &&resultBitmap.getPixel(nextX, p.y)!=0x00000000)
                            &&resultBitmap.getPixel(nextX, p.y) != newColor) {
                        nextX++;
                    }
                    // Fills the span between the two stops; x1 = 3 and nextX = 7 fill columns 4 to
                    // 6.
                    for (int i = x1 + 1; i < nextX; i++) {	
                        resultBitmap.setPixel(i, p.y, newColor);
                        // Neighbours are queued per column. The newColor check keeps pixels that
                        // are already filled from being queued again.
                        if (p.y - 1 >= 0
                        		&&(resultBitmap.getPixel(i, p.y-1)>= lowerBound && resultBitmap.getPixel(i, p.y-1) <=upperBound 
                                &&resultBitmap.getPixel(i, p.y-1)!=0x00000000)
                                &&resultBitmap.getPixel(i, p.y-1) != newColor) {
                            q.add(new Point(i, p.y - 1));
                        }
                        if (p.y + 1 <height 
                        		&&(resultBitmap.getPixel(i, p.y+1)>= lowerBound && resultBitmap.getPixel(i, p.y+1) <=upperBound 
                                        &&resultBitmap.getPixel(i, p.y+1)!=0x00000000)
                                        &&resultBitmap.getPixel(i, p.y+1) != newColor) {
                            q.add(new Point(i, p.y + 1));
                        }
                    }
                }
            }
            if(q!=null){
            	q.clear();
            }
        }
        if(q!=null){
        	q.clear();
        }
        }catch (OutOfMemoryError e) {
        }
        // This is also reached after an OutOfMemoryError, and then the bitmap may be only partly
        // filled.
        return resultBitmap;
    }
 
}
