/*
 * Renders taxi map markers as bitmaps. A speech-balloon background, with its point at the bottom
 * centre, is drawn once per size flag and cached. Each drawMarker call copies it and paints the
 * taxi's texts, seat count, car icon and an optional favourite star on top. Tints follow one
 * priority throughout: the taxi's hex marker_color, else amber for occupied taxis, else blue.
 * Icons, paints and backgrounds live in static fields shared by every call, so values such as text
 * size carry over between calls and are reset where the drawing depends on them.
 */
package tmc.taxiid.partner.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.SparseArray;

import java.util.Locale;

import tmc.taxiid.partner.R;
import tmc.taxiid.partner.data.Taxi;

/**
 * Static class to handle marker assets.
 */
public class TeamViewMarkerHelper {



    /**
     * Scaled car icons keyed by drawable resource id; filled by prepareCar and read by drawMarker.
     */
    private static SparseArray<Bitmap> taxiBitmaps = new SparseArray<>();

    /**
     * Grey, half-transparent outline drawn under the balloon fill; shared by both background
     * sizes.
     */
    private static Paint strokePaint;

    static {
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(0x80555555);
        strokePaint.setStrokeWidth(4);
        strokePaint.setStyle(Paint.Style.STROKE);
    }

    private static float dens = -1;

    /**
     * Cached immutable balloons and the path bounds they were built from; drawMarker uses only the
     * width and height of those bounds.
     */
    private static Bitmap bgBig;
    private static Bitmap bgSmall;
    private static RectF markerBoundsBig;
    private static RectF markerBoundsSmall;


    private static Bitmap phoneBitmap;
    private static TextPaint textPaint;

    private static Bitmap starBitmap;
    private static Paint starPaint;

    private static Paint taxiPaint;
    private static Paint capacityPaint;


    /**
     * Decodes the icon for one car type, halves it and caches it under its drawable id, so a 96×64
     * icon is stored as 48×32. Ids already in the cache are left alone, and the full-size source
     * is recycled once the scaled copy exists.
     */
    private static void prepareCar(Resources res, Taxi.CarType type) {

        int resId = R.drawable.ic_car_front;
        switch (type){
            case car:
                resId = R.drawable.ic_car_front;
                break;
            case van:
                resId = R.drawable.ic_car_normal;
                break;
            case limo:
                resId = R.drawable.ic_car_bigger;
                break;
            case station:
                resId = R.drawable.ic_car_biggest;
                break;
        }

        Bitmap bm = taxiBitmaps.get(resId);
        if(bm == null) {
            Bitmap bmMaster = BitmapFactory.decodeResource(res, resId);
            bm = Bitmap.createScaledBitmap(bmMaster, (int) (bmMaster.getWidth() * 0.5), (int) (bmMaster.getHeight() * 0.5), true);
            taxiBitmaps.put(resId, bm);
            bmMaster.recycle();
        }
    }


    /**
     * Builds the balloon for the given size flag only once; later calls, whatever their mul, skip
     * the block below and leave padding untouched. With mul 3 the body is 735×135 with a 45px-high
     * point, so the path bounds are 735×180. Rounded out, padding becomes (-368,-180,368,0), and
     * the bitmap is 752×196, leaving an 8px margin on each side for stroke and shadow.
     */
    private static void createBackgroundBalloon(boolean big, float mul, Rect padding) {

        float baseWidth = 245 * mul;
        float baseHeight = 45 * mul;
        float radius = 14 * mul;
        float triWidth = 11 * mul;
        float triHeight = 15 * mul;

        if (big && bgBig == null || !big && bgSmall == null) {

            RectF marker = new RectF();
            Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            // Each corner arc uses a square radius wide, so corners round with radius/2 (21px at
            // mul 3). The path runs from the tip at the origin leftward along the bottom edge,
            // then up, across the top, down the right side and back to the tip.
            RectF rectL = new RectF(-baseWidth / 2, -triHeight - radius, -baseWidth / 2 + radius, -triHeight);
            RectF rect1 = new RectF(-baseWidth / 2, -triHeight - baseHeight, -baseWidth / 2 + radius, -triHeight - baseHeight + radius);
            RectF rect2 = new RectF(baseWidth / 2 - radius, -triHeight - baseHeight, baseWidth / 2, -triHeight - baseHeight + radius);
            RectF rect3 = new RectF(baseWidth / 2 - radius, -triHeight - radius, baseWidth / 2, -triHeight);
            path.moveTo(0, 0);
            path.lineTo(-triWidth, -triHeight);
            path.lineTo(-baseWidth / 2 + radius, -triHeight);
            path.arcTo(rectL, 90, 90);
            path.arcTo(rect1, 180, 90);
            path.arcTo(rect2, 270, 90);
            path.arcTo(rect3, 0, 90);
            path.lineTo(triWidth, -triHeight);
            path.close();
            // Bounds are taken before the offset, so they surround the tip at the origin; only
            // their size is used later.
            path.computeBounds(marker, true);
            // Moves the path so its top-left corner lands at (0,0): -367.5 + 367.5 and -180 + 180.
            path.offset(baseWidth / 2, baseHeight + triHeight);
            Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            bgPaint.setStrokeWidth(2 * mul);
            bgPaint.setColor(0xfff5f5f5);
            bgPaint.setShadowLayer(2 * mul, 0, 2 * mul, 0x9a000000);

            marker.roundOut(padding);
            Bitmap b = Bitmap.createBitmap(padding.width() + 16, padding.height() + 16, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            // The 8px translation leaves room for stroke and shadow; drawMarker applies the same
            // translate(8, 8) so its coordinates line up with the path.
            c.translate(8, 8);
            c.drawPath(path, strokePaint);
            c.drawPath(path, bgPaint);

            if (big) {
                // The cached copy is immutable; drawMarker takes a mutable copy per marker, so
                // drawing on a marker leaves the cache as it was.
                bgBig = b.copy(Bitmap.Config.ARGB_8888, false);
                markerBoundsBig = marker;
            } else {
                bgSmall = b.copy(Bitmap.Config.ARGB_8888, false);
                markerBoundsSmall = marker;
            }
        }
    }
    /**
     * Returns a new mutable bitmap for one taxi. big selects the layout with the phone icon, the
     * name, display_field_3, seat count, car icon and star; the small layout puts seat count and
     * car icon on top and the two name fields below. All geometry uses mul 3, so at both sizes
     * baseWidth is 735, baseHeight 135, radius 42, triWidth 33 and triHeight 45 pixels, and both
     * cached backgrounds have the same shape.
     */
    public static Bitmap drawMarker(Resources res, boolean big, Taxi taxi) {

        if (dens == -1) dens = res.getDisplayMetrics().density;

        int padding = 8;
        float mul = 3;
        float baseWidth = 245 * mul;
        float baseHeight = 45 * mul;
        float radius = 14 * mul;
        float triWidth = 11 * mul;
        float triHeight = 15 * mul;

        // phoneBitmap doubles as the first-call marker. The phone icon at 70% and all four car
        // icons are prepared together, which lets the big layout read taxiBitmaps without a null
        // check.
        if (phoneBitmap == null){

            Bitmap bitmapMaster = BitmapFactory.decodeResource(res, R.drawable.ic_phone);
            phoneBitmap = Bitmap.createScaledBitmap(bitmapMaster, (int) (bitmapMaster.getWidth() * 0.7), (int) (bitmapMaster.getHeight() * 0.7), true);

            prepareCar(res, Taxi.CarType.van);
            prepareCar(res, Taxi.CarType.limo);
            prepareCar(res, Taxi.CarType.station);
            prepareCar(res, Taxi.CarType.car);

        }

        if (textPaint == null){
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(20 * mul);
            textPaint.setColor(0xff333333);
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        }
        // Reset on every call because the fitting loops below shrink the shared paint, the big
        // layout leaves it at 16 * mul, and the small layout leaves it at a fitted size.
        textPaint.setTextSize(20 * mul);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

        String startStopBehaviour = "";
        if (taxi.display_field_3 != null)
            startStopBehaviour = taxi.display_field_3;

        String title = "";
        // secondPart stays empty, so title ends up as display_field_3 or an empty string.
        if(big){
            StringBuilder sb = new StringBuilder();
            String secondPart = "";

            if (startStopBehaviour != null && startStopBehaviour.length() > 0){

                sb.append(startStopBehaviour);
            }

            if (sb.length() > 0 && secondPart != null && secondPart.length() > 0){

                sb.append(" ");
            }
            if (secondPart != null && secondPart.length() > 0){

                sb.append(secondPart);
            }


            title = sb.toString();

            // Shrinks the name text by 10% per pass until it fits beside the phone icon. With a
            // 70px-wide icon the limit is 735 - 140 - 84 = 511px, and a size of 60 goes to 54,
            // then 48.6, and so on. A null display_field_1 is measured as the text "null".
            while (textPaint.measureText("" + taxi.display_field_1) > baseWidth - phoneBitmap.getWidth() * 2 - radius * 2.0f) {
                textPaint.setTextSize(textPaint.getTextSize() * 0.9f);
            }
        }

        else {
            if (taxi.display_field_2 == null){

                // A null second field leaves a trailing space in the measured title.
                title = taxi.display_field_1 + " ";
            }

            else  {

                title = taxi.display_field_1 + " " + taxi.display_field_2;
            }

            // The limit here is 735 - 126 - 48 = 561px for the name and second field together.
            while (textPaint.measureText(title) > baseWidth - 42 * mul - 2 * padding * mul) {
                textPaint.setTextSize(textPaint.getTextSize() * 0.9f);
            }
        }

        Rect padRect = new Rect();

        // Builds the cached background on the first call for this size; afterwards this call
        // returns at once.
        createBackgroundBalloon(big, mul, padRect);

        Bitmap bg;

        RectF rectF;
        if (big) {
            // A mutable copy per call, so the taxi's details can be drawn on it.
            bg = bgBig.copy(Bitmap.Config.ARGB_8888, true);
            rectF = markerBoundsBig;
        } else {
            bg = bgSmall.copy(Bitmap.Config.ARGB_8888, true);
            rectF = markerBoundsSmall;
        }

        // Overwritten with the drawable interior inside the 8px margin: (8, 8, 736, 180) for the
        // 752×196 background.
        padRect.set(8, 8, bg.getWidth() - 2 * 8, bg.getHeight() - 2 * 8);
        Canvas c = new Canvas(bg);
        c.translate(8, 8);

        if (big) {

            Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // marker_color is a hex string without the leading '#', e.g. "FF0000" becomes
            // "#FF0000"; Color.parseColor throws IllegalArgumentException for text it cannot
            // parse. Because this Paint is new, no tint is left from earlier calls when neither
            // case applies.
            if (taxi.marker_color != null){

                int color = Color.parseColor("#" + taxi.marker_color);
                imagePaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }

            else if (taxi.taxi_status == Taxi.Status.occupied){

                imagePaint.setColorFilter(new PorterDuffColorFilter(0xFFFEAF00, PorterDuff.Mode.SRC_IN));
            }

            // Phone icon at (21, 21), half the radius in from the top-left.
            c.drawBitmap(phoneBitmap, radius/2, radius/2, imagePaint);

            //get the name or number

            String number = String.format(Locale.getDefault(), "%s", taxi.display_field_1);
            // Name baseline at 135 / 2 - 6 = 61.5, starting 42px past the phone icon, at the size
            // fitted above.
            c.drawText(number, phoneBitmap.getWidth() + radius, baseHeight / 2 - 2 * mul, textPaint);

            // The second line is drawn at a fixed 48px, not at the fitted size; the next call
            // resets the shared paint.
            textPaint.setTextSize(16 * mul);

            c.drawText(title, phoneBitmap.getWidth() + radius, baseHeight - 7 * mul, textPaint);

            if (capacityPaint == null) {
                capacityPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
                capacityPaint.setTextAlign(Paint.Align.LEFT);
                capacityPaint.setTypeface(Typeface.DEFAULT_BOLD);
                capacityPaint.setTextSize(16 * mul);
            }

            if (taxi.marker_color != null){

                int color = Color.parseColor("#" + taxi.marker_color);
                capacityPaint.setColor(color);
            }

            else if (taxi.taxi_status == Taxi.Status.occupied){

                capacityPaint.setColor(0xFFFEAF00);
            }

            else {

                capacityPaint.setColor(0xFF02B7FE);
            }

            int capacity = taxi.person_capacity;
            // A zero capacity draws nothing in this layout, though the width below is still
            // measured for "0".
            String availibleSeats = capacity == 0 ? "" : String.valueOf(capacity);


            // Measured with textPaint, which now has the same 48px bold setup as capacityPaint.
            float seatsWidth = textPaint.measureText("" + capacity);

            //first get the bitmap that we want to put there
            int resorce = R.drawable.ic_car_front;
            // A null car_type keeps the front-view icon.
            if (taxi.car_type != null) {
                switch (taxi.car_type) {
                    case car:
                        // taxi
                        resorce = R.drawable.ic_car_front;
                        break;
                    case van:
                        resorce = R.drawable.ic_car_normal;
                        break;
                    case limo:
                        resorce = R.drawable.ic_car_bigger;
                        break;
                    case station:
                        resorce = R.drawable.ic_car_biggest;
                        break;
                    default:
                        resorce = R.drawable.ic_car_front;
                        break;
                }
            }
            Bitmap carBitmap = taxiBitmaps.get(resorce);

            //put that bitmap at the right of the cape
            if (taxiPaint == null) {
                taxiPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }

            if (taxi.marker_color != null){

                int color = Color.parseColor("#" + taxi.marker_color);
                taxiPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }

            else if (taxi.taxi_status == Taxi.Status.occupied){

                taxiPaint.setColorFilter(new PorterDuffColorFilter(0xFFFEAF00, PorterDuff.Mode.SRC_IN));
            }

            else{

                // Clearing the filter matters because taxiPaint is shared and may still carry a
                // tint from an earlier taxi.
                taxiPaint.setColorFilter(null);
                taxiPaint.setColor(0xFF02B7FE);
            }
            float topMargin = +4 * mul;
            float leftMargin = + 12 * mul;

            // The seat count sits left of the car icon: x = 735 - icon width - 36 - seat width,
            // baseline 67.5 - 12 = 55.5. The icon itself is 21px in from the right edge, with its
            // top at 12.
            c.drawText(availibleSeats, rectF.width() - carBitmap.getWidth() - leftMargin - seatsWidth, baseHeight / 2 - topMargin, capacityPaint);
            c.drawBitmap(carBitmap, rectF.width() - carBitmap.getWidth() - radius / 2, topMargin, taxiPaint);

            // favourite / details
            if(taxi.is_favorite){

                // The star icon is decoded once at 30% and kept for both layouts.
                if (starBitmap == null) {
                    Bitmap source_st = BitmapFactory.decodeResource(res, R.drawable.ic_star);
                    starBitmap = Bitmap.createScaledBitmap(source_st, (int) (source_st.getWidth() * 0.3), (int) (source_st.getHeight() * 0.3), true);
                    source_st.recycle();
                }

                if (starPaint == null) {
                    starPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                }

                if (taxi.marker_color != null) {

                    int color = Color.parseColor("#" + taxi.marker_color);
                    starPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

                } else if (taxi.taxi_status == Taxi.Status.occupied) {

                    starPaint.setColorFilter(new PorterDuffColorFilter(0xFFFEAF00, PorterDuff.Mode.SRC_IN));

                } else {

                    starPaint.setColorFilter(null);
                    starPaint.setColor(0xFF02B7FE);
                }

                // The star sits at the bottom right of the body, above the point: x = 735 - star
                // width - 24, y = 180 - star height - 45 - 18.
                c.drawBitmap(starBitmap, rectF.width() - starBitmap.getWidth() - 8 * mul, rectF.height() - starBitmap.getHeight() - triHeight - 6 * mul, starPaint);
            }


        }
        else {

            // The names keep the size fitted above; the seat count is measured at the full size.
            float namesSize = textPaint.getTextSize();
            textPaint.setTextSize(20 * mul);

            Paint p1 = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
            p1.setTextAlign(Paint.Align.LEFT);

            if (taxi.marker_color != null) {

                int color = Color.parseColor("#" + taxi.marker_color);
                p1.setColor(color);

            } else if (taxi.taxi_status == Taxi.Status.occupied) {

                // The occupied tint is applied through a filter on the text paint, leaving the
                // paint's colour at its default.
                p1.setColorFilter(new PorterDuffColorFilter(0xFFFEAF00, PorterDuff.Mode.SRC_IN));

            } else {

                p1.setColor(0xFF02B7FE);
            }

            p1.setTextSize(16 * mul);

            int capacity = taxi.person_capacity;
            // Unlike the big layout, a zero capacity is shown here as "0".
            String availibleSeats = String.valueOf(capacity);


            float seatsWidth = textPaint.measureText("" + capacity);


            //now get the bitmap that we want to put there


            int resorce = R.drawable.ic_car_front;
            if(taxi.car_type != null) {
                switch (taxi.car_type) {

                    case car:
                        // taxi
                        resorce = R.drawable.ic_car_front;
                        break;
                    case van:
                        resorce = R.drawable.ic_car_normal;
                        break;
                    case limo:
                        resorce = R.drawable.ic_car_bigger;
                        break;
                    case station:
                        resorce = R.drawable.ic_car_biggest;
                        break;
                    default:
                        resorce = R.drawable.ic_car_front;
                        break;
                }
            }
            Bitmap carBitmap = taxiBitmaps.get(resorce);

            // Fallback when an icon is missing from the cache; this copy is not stored, so it is
            // decoded again on the next call.
            if(carBitmap == null){

                Bitmap bitmapMaster = BitmapFactory.decodeResource(res, resorce);
                carBitmap = Bitmap.createScaledBitmap(bitmapMaster, (int)(bitmapMaster.getWidth() * 0.5), (int)(bitmapMaster.getHeight() * 0.5), true);
                bitmapMaster.recycle();
            }

            Paint iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

            if (taxi.marker_color != null) {

                int color = Color.parseColor("#" + taxi.marker_color);
                iconPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

            } else if (taxi.taxi_status == Taxi.Status.occupied) {

                iconPaint.setColorFilter(new PorterDuffColorFilter(0xFFFEAF00, PorterDuff.Mode.SRC_IN));

            } else {

                iconPaint.setColor(0xFF02B7FE);
            }
            float topMargin = 2 * mul;
            float leftMargin = 12 * mul;
            // Seat count at x = 28, baseline 51, at 48px; the car icon follows at x = 36 +
            // seatsWidth, with its top at 6.
            c.drawText(availibleSeats, radius / 1.5f , 17 * mul, p1);
            c.drawBitmap(carBitmap, leftMargin + seatsWidth, topMargin, iconPaint);

            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setTextSize(namesSize);
            float start = 4 * mul;
            // Name at x = 12, baseline 135 - 21 = 114, in bold at the fitted size; display_field_2
            // follows on the same baseline in normal weight, 21px after the name's measured width.
            c.drawText("" + taxi.display_field_1, start, baseHeight - 7 * mul, textPaint);
            float offset = textPaint.measureText("" + taxi.display_field_1);
            textPaint.setTypeface(Typeface.DEFAULT);
            if(taxi.display_field_2 != null)
                c.drawText(taxi.display_field_2, offset + radius/2, baseHeight - radius/2, textPaint);
            else
                c.drawText("", offset + radius/2, baseHeight - radius/2, textPaint);


            //if it is a favorite
            if(taxi.is_favorite){

                if (starBitmap == null) {
                    Bitmap source_st = BitmapFactory.decodeResource(res, R.drawable.ic_star);
                    starBitmap = Bitmap.createScaledBitmap(source_st, (int) (source_st.getWidth() * 0.3), (int) (source_st.getHeight() * 0.3), true);
                    source_st.recycle();
                }

                if (starPaint == null) {
                    starPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                }

                if (taxi.marker_color != null) {

                    int color = Color.parseColor("#" + taxi.marker_color);
                    starPaint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

                } else if (taxi.taxi_status == Taxi.Status.occupied) {

                    starPaint.setColorFilter(new PorterDuffColorFilter(0xFFFEAF00, PorterDuff.Mode.SRC_IN));

                } else {

                    starPaint.setColorFilter(null);
                    starPaint.setColor(0xFF02B7FE);
                }

                // In this layout the star goes in the top-right corner: x = 735 - star width - 21,
                // y = 12.
                c.drawBitmap(starBitmap, rectF.width() - starBitmap.getWidth() - radius/2, 4 * mul, starPaint);

            }
        }

        // Each call returns its own copy, and the cached background stays unchanged.
        return bg;
    }


}
