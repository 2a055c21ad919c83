/*
 * Draws a pie chart of up to three numeric values, each with a label and a leader line to its
 * sector. setValues parses the strings, drops zero or unparsable ones, and computes each sweep
 * angle and the horizontal gap kept for labels. onDraw reads values, angles and labelGap to draw
 * sectors clockwise from 12 o'clock, with labels on the left, top-right and bottom-right. With no
 * usable value it draws a plain circle instead.
 */
package telvetor.universe.utils.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.View;

import com.google.android.gms.c.b;

import telvetor.universe.R;

public class StatisticsCarSchedule extends View {

    private String[] values;
    private String unitText;

    private Paint textPaint;
    private Paint unitPaint;
    private Paint arcPaint;

    /**
     * Indexed like values and angles: 0 is the top value, 1 the bottom value and 2 the left value.
     * onDraw pairs each sector with the colour at the same index.
     */
    private int[] colors;
    private float[] angles;

    private int  labelGap, padding;

    public StatisticsCarSchedule(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        colors = new int[3];
        final Resources resources = context.getResources();
        colors[2] = resources.getColor(R.color.scp_speed_element_left_color);
        colors[0] = resources.getColor(R.color.scp_speed_element_center_color);
        colors[1] = resources.getColor(R.color.scp_speed_element_right_color);

        unitText = " " + resources.getString(R.string.value_name_hour);

        textPaint = new Paint();
        textPaint.setTextSize(resources.getDimension(R.dimen.scp_number_text_size));
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setAntiAlias(true);
        textPaint.setColor(resources.getColor(R.color.jp_top_color_name_element));

        unitPaint = new Paint(textPaint);
        unitPaint.setTextSize(resources.getDimension(R.dimen.jp_top_name_element_text_size));

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setStyle(Paint.Style.FILL);

        angles = new float[3];
        padding = (int) resources.getDimension(R.dimen.scp_elm_sh_legend_text_padding_curcle);
        labelGap = padding;
    }

    /**
     * The array is reused across calls and is rebuilt only after a call that left every value
     * empty. Nothing here requests a redraw, so the caller must invalidate the view afterwards.
     */
    public final void setValues(final String leftValue, final String topValue, final String bottomValue)  {
        if (values == null) {
            values = new String[3];
        }
        values[2] = leftValue;
        values[0] = topValue;
        values[1] = bottomValue;

        float sum = 0;
        int offset =0;
        int maxWidth = 0;
        for (int buffIndex = 0; buffIndex< values.length; buffIndex++) {
            float parsedValue = 0;
            try {
                // Null, blank or non-numeric text makes Float.valueOf throw; the exception is
                // swallowed and the value counts as zero.
                parsedValue = Float.valueOf(values[buffIndex]);
            } catch (Exception e) {}
            if (parsedValue != 0) {
                final int valueWidth = b.a(values[buffIndex], textPaint);
                if (maxWidth < valueWidth) {
                    maxWidth = valueWidth;
                }
                sum += parsedValue;
            } else {
                // Cleared entries get no label in onDraw and a zero angle in the second loop.
                values[buffIndex] = null;
            }
        }

        // onDraw subtracts this gap from both sides of the width, leaving room for the widest
        // label and its unit.
        labelGap = padding + maxWidth + b.a(unitText, unitPaint);

        // degrees per unit of value: angle = value * 360 / sum
        final float equalAngle =360F/sum;
        // Example: top 30, bottom 10 and left 20 give a sum of 60 and 6 degrees per unit, so the
        // sweeps are 180, 60 and 120. If every entry was cleared, no angle is computed from the
        // zero sum.
        for (int buffIndex = 0; buffIndex < values.length; buffIndex++) {
            if (values[buffIndex] != null) {
               angles[buffIndex] = Float.valueOf(values[buffIndex]) *equalAngle;
            } else {
                angles[buffIndex] = 0;
                offset++;
            }
        }

        // All three entries were cleared, so values becomes null and onDraw draws the plain
        // circle.
        if (offset == values.length) {
            values = null;
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        final int w = getWidth() - labelGap*2;
        final int x0 =  getWidth()/2;
        final int y0 = getHeight()/2;
        // size is the pie radius, half of the smaller of the remaining width and the height. Width
        // 400, labelGap 100 and height 300 give a w of 200, so size is 100.
        final int size = w > getHeight() ? getHeight()/2 : w/2;

        if (values != null) {
            // Canvas angles grow clockwise from 3 o'clock, so -90 starts the first sector at 12
            // o'clock. Each sector's middle angle is kept for its leader line; the example above
            // gives 0, 120 and 210 degrees.
            float startAngle = -90;
            float sectorAngles[] = new float[values.length];
            final RectF rectangle = new RectF(x0 - size, y0 - size, x0 + size, y0 + size);
            for (int buffIndex = 0; buffIndex< values.length; buffIndex++) {
                arcPaint.setColor(colors[buffIndex]);
                canvas.drawArc(rectangle, startAngle, angles[buffIndex], true, arcPaint);
                sectorAngles[buffIndex] = startAngle + angles[buffIndex]/2;
                startAngle += angles[buffIndex];
            }

            final int unitStringWidth = b.a(unitText, unitPaint);
            // The left label has its baseline at the centre height and ends padding pixels left of
            // the circle. It is underlined 5 px below, and a line runs from the underline's right
            // end to half the radius along the sector's middle angle.
            if (values[2] != null) {
                final int drawNameWidth = b.a(values[2], textPaint) + unitStringWidth;
                final int drawFrom = x0 - size - padding - drawNameWidth;
                float drawToDrawAngle = sectorAngles[2] * ((float) Math.PI /180);

                canvas.drawText(values[2], drawFrom, y0, textPaint);
                canvas.drawText(unitText, drawFrom + b.a(values[2], textPaint), y0, unitPaint);
                canvas.drawLine(drawFrom, y0 +5, drawFrom + drawNameWidth,
                        y0  +5, textPaint);
                canvas.drawLine(drawFrom + drawNameWidth, y0 +5, x0 + size/2 * FloatMath.cos(drawToDrawAngle)
                        , y0 + size/2 * FloatMath.sin(drawToDrawAngle), textPaint);

            }

            // The top label sits right of the circle, with its baseline one text size below the
            // top; its leader line starts at the underline's left end.
            if (values[0] != null) {
                final int drawFromX = x0 + size + padding;
                final int drawFromY = (int) textPaint.getTextSize();
                final int drawNameWidth = b.a(values[0], textPaint) + unitStringWidth;
                canvas.drawText(values[0], drawFromX, drawFromY, textPaint);
                canvas.drawText(unitText, drawFromX + b.a(values[0], textPaint), drawFromY, unitPaint);
                canvas.drawLine(drawFromX, drawFromY +5, drawFromX + drawNameWidth,
                        drawFromY  +5, textPaint);
                canvas.drawLine(drawFromX, drawFromY +5, x0 + size/2 * FloatMath.cos(sectorAngles[0] * ((float) Math.PI /180)),
                        y0 + size/2 * FloatMath.sin(sectorAngles[0] * ((float) Math.PI /180)), textPaint);

            }

            // The bottom label's baseline is 15 px above the bottom edge, and the label is shifted
            // 10 px left of the top label's x.
            if (values[1] != null) {
                final int drawFromX = x0 + size + padding - 10;
                final int drawFromY = getHeight() - 15;
                final int drawNameWidth = b.a(values[1], textPaint) + unitStringWidth;
                canvas.drawText(values[1], drawFromX, drawFromY, textPaint);
                canvas.drawText(unitText, drawFromX + b.a(values[1], textPaint), drawFromY, unitPaint);
                canvas.drawLine(drawFromX, drawFromY +5, drawFromX + drawNameWidth,
                        drawFromY  +5, textPaint);
                canvas.drawLine(drawFromX, drawFromY +5, x0 + size/2 * FloatMath.cos(sectorAngles[1] * ((float) Math.PI /180)),
                        y0 + size/2 * FloatMath.sin(sectorAngles[1] * ((float) Math.PI /180)), textPaint);
            }

        } else {
            // With no usable value, a full circle of the same radius is drawn in the bottom
            // value's colour.
            arcPaint.setColor(colors[1]);
            canvas.drawCircle(x0, y0, size, arcPaint);
        }
    }
}
