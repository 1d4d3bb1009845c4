/*
 * Static helpers shared across the app's screens, with no state of their own. Most work on clock
 * times carried as "HH:mm:ss" strings: these are parsed into dates on one base day, compared,
 * wrapped across midnight and formatted back, and convertToTime pads shorter strings into that
 * form. A second group reads a device status Response, summing its spray counters and mapping its
 * status code to an interval, while getRefillPercentage turns a sprayed count into the share of
 * Constants.TOTAL_SPRAY still left. The rest read firmware bytes from assets or files, hash
 * streams with MD5, and style buttons, text fields, variant views and a spotlight tutorial
 * sequence.
 */
package com.mirotia.aermatic.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.bravelor.cwdtranscoderlibrary.model.Response;
import com.mirotia.aermatic.R;
import com.mirotia.aermatic.models.AerDeviceVariant;
import com.wooplr.spotlight.SpotlightConfig;
import com.wooplr.spotlight.utils.SpotlightSequence;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class AppUtility {
    /**
     * Paints the button's current text with a diagonal gradient from (0,0) to (text width, text
     * size) between the two gradient colours, and CLAMP repeats the end colours beyond that span.
     * The width is measured only once, so text set later keeps the old gradient span.
     */
    public static void makeGradientTextOnButton(Button textButton, Context context) {
        Paint paint = textButton.getPaint();

        String text = textButton.getText().toString();
        float width = paint.measureText(text);

        // Null positions spread the two colours evenly along the gradient line.
        Shader gradient = new LinearGradient(0, 0, width, textButton.getTextSize(),
            new int[]{context.getResources().getColor(R.color.colorGradientStart),
                context.getResources().getColor(R.color.colorGradientEnd)},
            null, Shader.TileMode.CLAMP);
        textButton.getPaint().setShader(gradient);
    }

    /**
     * Posts the toast onto the UI thread, so it can be called from any thread, and builds it with
     * the application context rather than the activity.
     */
    public static void showToast(Activity activity, String message) {
        activity.runOnUiThread(() -> Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show());
    }

    public static Date getCurrentDateTime() {
        Calendar c = Calendar.getInstance();
        return c.getTime();
    }

    /**
     * Current wall-clock time in 24-hour form, e.g. "14:05:09".
     */
    public static String getCurrentTime() {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        return df.format(getCurrentDateTime());
    }

    public static String getCurrentDay() {
        String[] day = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
        Calendar c = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the minus one when indexing
        // the array.
        int day_index = c.get(Calendar.DAY_OF_WEEK);
        return day[day_index - 1];
    }

    /**
     * Formats the date in the Date.toString pattern and parses it back, which drops milliseconds,
     * then renders it as "dd MMM yyyy HH:mm:ss". It returns null if the round-trip parse fails.
     */
    public static String getFormattedDateString(Date date) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM d HH:mm:ss zzz yyyy");
            SimpleDateFormat sourceFormatter = new SimpleDateFormat("dd MMM yyyy HH:mm:ss");
            Date actualDate = formatter.parse(formatter.format(date));
            return sourceFormatter.format(actualDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns a 24-hour "HH:mm:ss" string into 12-hour form with an upper-case marker, e.g.
     * "14:05:00" gives "02:05 PM". It returns null when the input doesn't parse.
     */
    public static String getFormatedTime(String strTime) {
        String TimeFormatted = null;
        SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat outputformat = new SimpleDateFormat("hh:mm a");
        try {
            Date date = df.parse(strTime);
            TimeFormatted = outputformat.format(date).toUpperCase();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return TimeFormatted;
    }

    /**
     * Counts the minutes from currentTime forward to scheduleTime, dropping whole days and any
     * leftover seconds. Any exception leaves the result at 0.
     */
    public static int getMinuteDifference(Date currentTime, Date scheduleTime) {
        int diffMinutes = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        try {
            long timeDiff = scheduleTime.getTime() - currentTime.getTime();
            // When the schedule is earlier, the gap is measured across midnight: from the current
            // time to "24:00:00", which lenient parsing turns into the next day's midnight, plus
            // from "00:00:00" to the schedule. This gives a forward wrap when both dates were
            // parsed from "HH:mm:ss" on that same base day, e.g. 23:50 to 00:10 gives 20 minutes.
            if (timeDiff < 0)
            {
                Date endOfDay = simpleDateFormat.parse("24:00:00");
                Date startOfDay = simpleDateFormat.parse("00:00:00");
                timeDiff = (endOfDay.getTime() - currentTime.getTime()) + (scheduleTime.getTime() - startOfDay.getTime());
            }
            int daysInMilli = 1000 * 60 * 60 * 24;
            // Strips whole days from the gap, so a gap of 25 hours leaves 60 minutes.
            long elapsedInMilli = timeDiff - daysInMilli * (int)(timeDiff / daysInMilli);
            int hours = (int)(elapsedInMilli / (1000 * 60 * 60));
            // Hours and minutes are recombined, so 5,400,000 ms gives 1 hour and 30 minutes, which
            // becomes 90 in total.
            int minutes = (int)(elapsedInMilli - (hours * 1000 * 60 * 60)) / (1000 * 60);
            if (hours > 0)
                minutes += (hours * 60);
            diffMinutes = minutes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return diffMinutes;
    }

    /**
     * Uses the same midnight wrap as getMinuteDifference and then counts whole days by integer
     * division, so any gap under 24 hours gives 0. A parse failure also gives 0.
     */
    public static int getDayDifference(Date currentTime, Date scheduledTime) {
        int dayDifference = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        try {
            long timeDiff = scheduledTime.getTime() - currentTime.getTime();
            if (timeDiff < 0)
            {
                Date endOfDay = simpleDateFormat.parse("24:00:00");
                Date startOfDay = simpleDateFormat.parse("00:00:00");
                timeDiff = (endOfDay.getTime() - currentTime.getTime()) + (scheduledTime.getTime() - startOfDay.getTime());
            }
            long daysInMilli = 1000 * 60 * 60 * 24;
            dayDifference = (int)(timeDiff / daysInMilli);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dayDifference;
    }

    /**
     * Parses both strings as "HH:mm:ss" on the same base day and delegates to the Date overload. A
     * string that doesn't parse yields 0.
     */
    public static int getDayDifference(String currentTime, String scheduledTime) {
        int dayDifference = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        Calendar c = Calendar.getInstance();
        try {
            Date currentDate = simpleDateFormat.parse(currentTime);
            c.setTime(currentDate);
            currentDate = c.getTime();
            Date scheduledDate = simpleDateFormat.parse(scheduledTime);
            c.setTime(scheduledDate);
            scheduledDate = c.getTime();
            dayDifference = getDayDifference(currentDate, scheduledDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dayDifference;
    }

    /**
     * Builds today's date at the given hour and minute with seconds zeroed; "7:30" and "07:30:00"
     * both give 07:30:00 today. Parts after the minute are ignored, and milliseconds keep their
     * current value. A string with fewer than two colon-separated parts throws.
     */
    public static Date convertTimeToDate(String time) {
        Calendar calendar = Calendar.getInstance();
        String[] startArray = time.split(":");
        calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(startArray[0]));
        calendar.set(Calendar.MINUTE, Integer.valueOf(startArray[1]));
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTime();
    }

    /**
     * Returns the current time, rounded to the nearest five minutes and with seconds zeroed, as an
     * "HH:mm:ss" string.
     */
    public static String getNearestStartTime() {
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int minute = c.get(Calendar.MINUTE);
        int min_to_add = minute % 5;
        // Rounds to the nearest multiple of five: remainders 0–2 round down and 3–4 round up, for
        // example :12 gives :10 and :13 gives :15. At :58 the result rolls into the next hour.
        min_to_add = min_to_add < 3 ? -min_to_add : 5 - min_to_add;
        c.add(Calendar.MINUTE, min_to_add);
        c.set(Calendar.SECOND, 0);

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String formattedDate = sdf.format(c.getTime());
        Log.d("formattedDate", formattedDate);
        return formattedDate;
    }

    /**
     * Applies the same five-minute rounding as getNearestStartTime and then adds one hour. Only
     * the time of day is kept, so at 23:58 the rounding gives 00:00 and the result is "01:00:00".
     */
    public static String getNearestEndTime() {
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int minute = c.get(Calendar.MINUTE);
        int min_to_add = minute % 5;
        min_to_add = min_to_add < 3 ? -min_to_add : 5 - min_to_add;
        c.add(Calendar.MINUTE, min_to_add);
        c.set(Calendar.SECOND, 0);
        c.add(Calendar.HOUR_OF_DAY, 1);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        String formattedDate = sdf.format(c.getTime());
        return formattedDate;
    }

    /**
     * Elements that themselves contain ", " or square brackets are altered too, e.g. a single
     * element "a, [b]" comes out as "a,b".
     */
    public static String listToCommaSeparatedString(List<String> items) {
        // Uses List.toString and strips the brackets. A null list gives "null".
        return String.valueOf(items)
            .replace(", ", ",")
            .replaceAll("[\\[\\]]", "");
    }


    /**
     * Returns a value from 100 to 253 inclusive, since nextInt(154) yields 0 to 153.
     */
    public static int getRandomNumber() {
        Random rand = new Random();
        return (rand.nextInt(154) + 100);
    }

    /**
     * Gives the percentage of Constants.TOTAL_SPRAY still left, rounded to the nearest whole
     * number. Only the upper bound is clamped, so any count of 2200 or more gives 0. For example,
     * 550 sprayed leaves 1650 and gives 75.
     */
    public static int getRefillPercentage(int total_sprayed) {

        total_sprayed = total_sprayed > Constants.TOTAL_SPRAY ? Constants.TOTAL_SPRAY : total_sprayed;
        float remaining_spray = Constants.TOTAL_SPRAY - total_sprayed;
        float spray_percent = (remaining_spray / Constants.TOTAL_SPRAY) * 100;
        return Math.round(spray_percent);
    }

    /**
     * Seeds an empty field with the prefix, then adds a watcher that restores the prefix whenever
     * an edit removes it. Each call adds another watcher to the same field.
     */
    public static void setPrefixToEditText(final EditText editText, String textPrefix) {
        if (editText.getEditableText().toString().isEmpty()) {
            editText.setText(textPrefix);
            Selection.setSelection(editText.getText(), editText.getText().length());
        }
        editText.addTextChangedListener(new TextWatcher() {
            private final String prefix = textPrefix;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // An edit that breaks the prefix discards the whole text, not just the damaged
                // part, and leaves only the prefix with the cursor at its end. The nested setText
                // fires this watcher again, but that text starts with the prefix, so the chain
                // stops there.
                if (!text.startsWith(this.prefix)) {
                    editText.setText(this.prefix);
                    Selection.setSelection(editText.getText(), editText.getText().length());
                }
            }
        });
    }

    /**
     * Reads the Settings.Secure ANDROID_ID string for this device.
     */
    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Builds "android <release>" and, for each public VERSION_CODES constant whose value equals
     * SDK_INT, appends " : <name> : sdk=<value>". More than one name is appended when several
     * constants share that value.
     */
    public static String getAndroidVersion() {
        StringBuilder builder = new StringBuilder();
        builder.append("android ").append(Build.VERSION.RELEASE);

        Field[] fields = Build.VERSION_CODES.class.getFields();
        for (Field field : fields) {
            String fieldName = field.getName();
            int fieldValue = -1;

            try {
                // The constants are static, so the object passed to getInt is ignored. A field
                // that can't be read keeps -1, which no SDK_INT matches.
                fieldValue = field.getInt(new Object());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }

            if (fieldValue == Build.VERSION.SDK_INT) {
                builder.append(" : ").append(fieldName).append(" : ");
                builder.append("sdk=").append(fieldValue);
            }
        }
        return builder.toString();
    }

    /**
     * Forces the font scale to 1 and pushes the change into the context's resources, with scaled
     * density set equal to plain density. The passed configuration is modified in place, and a
     * scale already at 1 is only logged.
     */
    public static void adjustFontScale( Context context, Configuration configuration ) {
        Log.d("calling","adjustFontScale");
        if (configuration.fontScale != 1F) {
            Log.d("scaling",configuration.fontScale+"");
            configuration.fontScale = (float) 1;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Refreshes the resources' metrics object from the default display before it is handed
            // to updateConfiguration.
            wm.getDefaultDisplay().getMetrics(metrics);
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            context.getResources().updateConfiguration(configuration, metrics);
        }else {
            Log.d("else scaling",configuration.fontScale+"");

        }
    }

    /**
     * Fetches total sprayed count
     */
    public static int getTotalSprayCount(Response deviceStatusData) {
        // A missing status response counts as zero sprays rather than failing.
        if(deviceStatusData == null) {
            return 0;
        }

        // Adds the spray-now, schedule and button-press counters for each interval. Spray-now has
        // an extra interval-zero counter that the other two don't have.
        return (deviceStatusData.getSprayNowCountIntervalZero() +
                deviceStatusData.getSprayNowCountIntervalTen() +
                deviceStatusData.getSprayNowCountIntervalTwenty() +
                deviceStatusData.getSprayNowCountIntervalForty() +
                deviceStatusData.getScheduleCountIntervalTen() +
                deviceStatusData.getScheduleCountIntervalTwenty() +
                deviceStatusData.getScheduleCountIntervalForty() +
                deviceStatusData.getButtonPressCountIntervalTen() +
                deviceStatusData.getButtonPressCountIntervalTwenty() +
                deviceStatusData.getButtonPressCountIntervalForty());
    }

    /**
     * Returns true when the end is not after the start, so a window such as 22:00 to 06:00 runs
     * into the next day. Equal times also count as crossing.
     */
    public static boolean hasPlusDaySchedule(Date startTime, Date endTime) {
        return startTime.getTime() >= endTime.getTime();
    }

    // Maps the device's running status code to its spray interval
    public static int getCurrentDeviceInterval(Response deviceStatusData) {
        if(deviceStatusData == null) {
            return 0;
        }

        // Status codes fall into groups: 111 maps to 0; 112, 121 and 131 map to 10; 113, 122 and
        // 132 map to 20; and 114, 123 and 133 map to 40. Any other code gives 0, as a null
        // response does.
        int runningStatus = deviceStatusData.getCurrentStatus();
        if(runningStatus == 111) {
            return 0;
        } else if(runningStatus == 112 ||
                runningStatus == 121 ||
                runningStatus == 131) {
            return 10;
        } else if(runningStatus == 113 ||
                runningStatus == 122 ||
                runningStatus == 132) {
            return 20;
        } else if(runningStatus == 114 ||
                runningStatus == 123 ||
                runningStatus == 133) {
            return 40;
        }
        return 0;
    }

    /**
     * Reads a whole asset into memory. A missing or unreadable asset is logged and gives null.
     */
    public static byte[] readFirmwareFromAssets(String fileName, Context context) {
        InputStream fileInputStream = null;
        byte[] imageBytes = null;
        try {
            fileInputStream = context.getAssets().open(fileName, AssetManager.ACCESS_RANDOM);
        }catch(IOException e) {
            Log.e("readFirmwareFromAssets", "File output stream: " + e.getMessage());
            e.printStackTrace();
        }
        if(fileInputStream != null) {
            imageBytes = getImageStream(fileInputStream);
        }
        return imageBytes;
    }

    /**
     * Sizes the array from the file length and fills it with a single read. The stream is closed
     * in finally whether or not the read succeeds.
     */
    public static byte[] readBytesFromFile(String filePath) {
        FileInputStream fileInputStream = null;
        byte[] bytesArray = null;
        try {
            File file = new File(filePath);
            bytesArray = new byte[(int) file.length()];
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(bytesArray);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytesArray;
    }

    /**
     * Sizes the buffer from available() and fills it with at most five read calls, stopping once
     * the buffer is full. The stream is closed in finally, and an IOException gives null.
     */
    private static byte[] getImageStream(final InputStream is) {
        byte[] imageBytes = null;
        try {
            final BufferedInputStream bs = new BufferedInputStream(is);
            final int length = bs.available();
            imageBytes = new byte[length];
            int offset = 0;
            int retry = 0;

            try {
                while ((offset < length) && (retry < 5)) {
                    // A read may return fewer bytes than asked for, so offset advances by the
                    // count actually read.
                    offset += bs.read(imageBytes, offset, (length - (offset)));
                    retry += 1;
                }
            }
            finally {
                bs.close();
            }
        } catch (IOException e) {
            imageBytes = null;
            Log.e("getImageStream", "File load exception : " + e.getMessage());
        }

        return imageBytes;
    }

    /**
     * Hashes the stream in 4096-byte chunks and returns the 32-character lower-case hex digest,
     * leaving the stream open for the caller. Any exception, including a read failure, is logged
     * and yields the empty string instead of propagating.
     */
    public static String md5(InputStream is) throws IOException {
        String s = "";
        try {
            byte[] b = new byte[4096];
            MessageDigest md = MessageDigest.getInstance("MD5");
            for (int n = 0; (n = is.read(b)) != -1; ) {
                md.update(b, 0, n);
            }
            byte[] hash = md.digest();
            char[] hexDigits = "0123456789abcdef".toCharArray();
            StringBuilder sb = new StringBuilder(32);
            for (byte b0 : hash) {
                // Each byte becomes two hex digits, high nibble first. Masking with 0xf drops the
                // sign extension of negative bytes, so byte -1 gives "ff".
                sb.append(hexDigits[(b0 >> 4) & 0xf]);
                sb.append(hexDigits[(b0) & 0xf]);
            }
            s = sb.toString();
        } catch(Exception e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Normalises a time to "HH:mm:ss". A three-part string is returned unchanged; otherwise a
     * one-digit hour gets a leading zero and ":00" is appended, so "7:30" gives "07:30:00" and
     * "14:30" gives "14:30:00".
     */
    public static String convertToTime(String time) {
        String[] arr = time.split(":");
        if(arr.length == 3) {
            return time;
        }

        String hourStr = "";
        if(arr[0].length() == 1) {
            hourStr = "0" + time;
        } else {
            hourStr = time;
        }
        return hourStr + ":00";
    }

    /**
     * Returns false if any of the three strings isn't a valid 24-hour "HH:mm:ss". Valid times
     * inside the window, with the start inclusive and the end exclusive, give true, while valid
     * times outside it throw IllegalArgumentException instead of returning false.
     */
    public static boolean isTimeBetweenTwoTime(String initialTime, String finalTime, String currentTime) throws ParseException {
        String reg = "^([0-1][0-9]|2[0-3]):([0-5][0-9]):([0-5][0-9])$";

        if (initialTime.matches(reg) && finalTime.matches(reg) && currentTime.matches(reg)) {
            //Start Time
            java.util.Date inTime = new SimpleDateFormat("HH:mm:ss").parse(initialTime);
            Calendar startCalendar = Calendar.getInstance();
            startCalendar.set(Calendar.SECOND,0);
            startCalendar.setTime(inTime);

            //Current Time
            java.util.Date checkTime = new SimpleDateFormat("HH:mm:ss").parse(currentTime);
            Calendar currentCalendar = Calendar.getInstance();
            startCalendar.set(Calendar.SECOND,0);
            currentCalendar.setTime(checkTime);

            //End Time
            java.util.Date finTime = new SimpleDateFormat("HH:mm:ss").parse(finalTime);
            Calendar endCalendar = Calendar.getInstance();
            startCalendar.set(Calendar.SECOND,0);
            endCalendar.setTime(finTime);

            // Lexical comparison works because of the zero-padded format. For an overnight window
            // the end moves forward a day, and so does the current time when it is after midnight.
            if (finalTime.compareTo(initialTime) < 0)
            {
                endCalendar.add(Calendar.DATE, 1);
                if (currentTime.compareTo(initialTime) < 0)
                    currentCalendar.add(Calendar.DATE, 1);
            }

            // With start 22:00:00 and end 06:00:00, a current time of 02:00:00 moves to the next
            // day and falls inside. A current time of 12:00:00 also moves a day, lands after the
            // end and throws.
            java.util.Date actualTime = currentCalendar.getTime();
            if (!((actualTime.after(startCalendar.getTime()) ||
                    actualTime.compareTo(startCalendar.getTime()) == 0) &&
                    actualTime.before(endCalendar.getTime()))) {
                throw new IllegalArgumentException("Not a valid time, expecting HH:MM:SS format");
            }
            return true;

        } else {
            return false;
        }

    }

    public static void makeFullscreen(final Activity activity) {
    }

    /**
     * Builds a SpotlightSequence with white lines and heading text, no target arc, heading and
     * subheading sizes of 20 and 18, and the bold Roboto font.
     */
    public static SpotlightSequence getSpotlightSequenceInstance(Activity activity) {
        SpotlightConfig config = new SpotlightConfig();
        config.setShowTargetArc(false);
        config.setLineAndArcColor(Color.WHITE);
        config.setHeadingTvColor(Color.WHITE);
        config.setHeadingTvSize(20);
        config.setSubHeadingTvSize(18);
        config.setTypeface(ResourcesCompat.getFont(activity.getApplicationContext(), R.font.roboto_bold));
        config.setPerformClick(false);
        return SpotlightSequence.getInstance(activity, config);
    }

    /**
     * Picks the background by variant name. Names containing "aroma" (case-sensitive) get the
     * circle layer of a bordered drawable, filled with the variant colour; all other names get a
     * plain drawable tinted with that colour. Both paths clear any previous tint first and make
     * the view visible.
     */
    public static void ChangeVariationBackground(Context context, AerDeviceVariant variant, View view) {

        if (variant.getVariantName().contains("aroma")){

            view.setBackgroundTintList(null);

            // mutate() gives this drawable its own state, so recolouring its layers doesn't change
            // other drawables loaded from the same resource.
            LayerDrawable layerDrawable = (LayerDrawable) context.getResources()
                .getDrawable(R.drawable.button_checked_with_border).mutate();
            GradientDrawable shape_circle_checked = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_circle);
            GradientDrawable shape_border_checked = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.shape_border);
            shape_border_checked.setColor(Color.TRANSPARENT);
            // The variant colour must be a string Color.parseColor accepts, otherwise an
            // IllegalArgumentException is thrown.
            shape_circle_checked.setColor(ColorStateList.valueOf(Color.parseColor(variant.getVariantColor())));
            view.setVisibility(View.VISIBLE);
            view.setBackground(shape_circle_checked);
        }else {

            view.setBackgroundTintList(null);
            view.setVisibility(View.VISIBLE);
            GradientDrawable drawable = (GradientDrawable) context.getResources()
                .getDrawable(R.drawable.button_checked);
            view.setBackground(drawable);
            // The colour is applied as a view tint, which leaves the drawable itself unchanged.
            view.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(variant.getVariantColor())));

        }
    }

    /**
     * Returns SVG path data for the device outline: an absolute moveto, a run of cubic curves and
     * a closing Z, with x from 10 to 176 and y from about 1.8 to 436.6.
     */
    public static String getDeviceSvgPath() {
        return "M 82.00,6.43\n" +
            "           C 70.37,8.33 62.45,10.57 52.00,16.31\n" +
            "             23.54,31.94 10.05,61.54 10.00,93.00\n" +
            "             10.00,93.00 10.00,265.00 10.00,265.00\n" +
            "             10.00,265.00 10.00,361.00 10.00,361.00\n" +
            "             10.27,383.94 17.68,405.51 34.00,422.00\n" +
            "             38.26,426.30 46.12,433.81 52.00,435.25\n" +
            "             56.02,436.64 62.43,435.06 67.00,435.25\n" +
            "             67.00,435.25 98.00,434.00 98.00,434.00\n" +
            "             98.00,434.00 110.00,435.16 110.00,435.16\n" +
            "             110.00,435.16 122.00,435.16 122.00,435.16\n" +
            "             125.98,435.36 130.04,436.63 134.00,435.16\n" +
            "             139.71,433.86 149.20,425.34 153.27,420.91\n" +
            "             169.47,403.30 175.96,382.61 176.00,359.00\n" +
            "             176.00,359.00 176.00,93.00 176.00,93.00\n" +
            "             175.98,81.00 173.87,67.07 169.13,56.00\n" +
            "             154.17,21.08 119.47,1.80 82.00,6.43 Z";
    }
}
