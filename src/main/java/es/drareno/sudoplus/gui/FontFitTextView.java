/*
 * Shows text sized from a fixed height and draws it shifted upwards. setAdjustedText scales the
 * font to that height, and onDraw paints the layout higher than TextView would place it.
 */
package es.drareno.sudoplus.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView subclass that sizes its text from the given height and draws
 * it shifted upwards.
 */
public class FontFitTextView extends TextView {
    
    private int height;

    public FontFitTextView(Context context, int size) {
        super(context);
        height = size;
        setIncludeFontPadding(false);
        
        setGravity(getGravity() | Gravity.TOP);
    }

    /**
     * @see android.widget.TextView#setText(java.lang.CharSequence)
     */
    public void setAdjustedText(String sequence) {
       // The font size is height times 1.1 in pixels, so a height of 40 gives 44 px text.
       setTextSize(TypedValue.COMPLEX_UNIT_PX, height*1.1f);
       super.setText(sequence);
    }

    /**
     * @see android.widget.TextView#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas c) {
        
        TextPaint textPaint = getPaint();
        textPaint.setColor(getCurrentTextColor());
        textPaint.drawableState = getDrawableState();
        
        c.save();
        
        // The shift is height/5 (integer division) in dip, converted to pixels, minus one pixel.
        // For example, height 40 at density 2 gives 8 dip = 16 px, so the text moves up 15 px.
        c.translate(0, - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 
        		height/5, getContext().getResources().getDisplayMetrics()) + 1);
        
        if (getLayout() != null) {
            getLayout().draw(c);
        } 
        
        // Restoring the saved state keeps the translation from carrying over to later drawing on
        // the same canvas.
        c.restore();
    }
}
