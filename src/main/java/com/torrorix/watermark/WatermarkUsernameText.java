/*
 * Measures and draws the "@username" label of the watermark bar. The constructor sets up a bold
 * Roboto paint at size 31 and measures the label, shrinking the size when it is wider than 345
 * pixels. drawShadow is called before drawActualUsername so the label covers its offset shadow.
 * Both methods right-align the text against fixed x positions and share one paint, changing only
 * its colour.
 */
package com.torrorix.watermark;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.graphics.Typeface;

public class WatermarkUsernameText {
	boolean isWatermarkWhite;
	float textHeight;
	int textWidth;
	String usernameText;
	
	Paint textPaint;
	
	public WatermarkUsernameText(String username, boolean isWatermarkWhite) {
		float textSize;
		float maxTextSize = 31;
		int maxTextWidth = 345;
		final String TEXT_FONT_FAMILY = "Roboto";
		final int TEXT_STYLE = Typeface.BOLD;
		
		this.isWatermarkWhite = isWatermarkWhite;
		
		/**
		 * Configure paint
		 */
		textPaint = new Paint();
		textPaint.setTextSize(maxTextSize);
		textPaint.setStyle(Style.FILL);
		textPaint.setAntiAlias(true);

		Typeface robotoBold = Typeface.create(TEXT_FONT_FAMILY, TEXT_STYLE);
		textPaint.setTypeface(robotoBold);
		
        textPaint.setTextAlign(Align.LEFT);
        
        // Measured at size 31 before any shrinking, this is the baseline offset added to both
        // drawing y positions.
        textHeight = Math.abs(textPaint.ascent()) + textPaint.descent();

        usernameText = "@" + username;
        
        // determine text size
        Rect bounds = new Rect();
        textPaint.getTextBounds(usernameText, 0, usernameText.length(), bounds);
        textWidth = bounds.width();
        
        // A 460-pixel label gives a factor of about 1.333 and a size of 23.25, and the stored
        // width is capped at 345 so the text keeps its right edge.
        if(textWidth > maxTextWidth) {
	        float scaleFactor = (float) textWidth / maxTextWidth;
	        textSize = maxTextSize / scaleFactor;
	        textPaint.setTextSize(textSize);
	        textWidth = maxTextWidth;
        }
	}
	
	public void drawShadow(Canvas canv) {
		int shadowXOffset = 1;
		int shadowYOffset = 1;
		
		final int maxTextXPosition = 632;
		final int maxTextYPosition = 6;
		
		// On a white bar the white shadow sits at (632-w, 6+h), two pixels right of and below the
		// label at (630-w, 4+h); otherwise the black shadow is offset by one more pixel, to 633
		// and 7.
		if(isWatermarkWhite) {
        	textPaint.setColor(Color.WHITE);
        	
        	canv.drawText(
        			usernameText, 
        			maxTextXPosition - textWidth, 
        			maxTextYPosition + textHeight, 
        			textPaint);                       
        } else {
        	textPaint.setColor(Color.BLACK);
        	
        	canv.drawText(
        			usernameText, 
        			maxTextXPosition + shadowXOffset - textWidth, 
        			maxTextYPosition + shadowYOffset + textHeight, 
        			textPaint);
        }
	}

	public void drawActualUsername(Canvas canv) {
		final int maxTextXPosition = 630;
		final int maxTextYPosition = 4;
		
		// The label takes the opposite colour to its shadow, so it stays readable on both light
		// and dark bars.
		if(isWatermarkWhite) {
        	textPaint.setColor(Color.BLACK);
        } else {
        	textPaint.setColor(Color.WHITE);
        }
        
        canv.drawText(
        		usernameText, 
        		maxTextXPosition - textWidth, 
        		maxTextYPosition + textHeight, 
        		textPaint);
	}
	
	public String getUsernameText(){
		return usernameText;
	}
	
	public int getTextWidth() {
		return textWidth;
	}
	
	public float getTextHeight() {
		return textHeight;
	}
}
