package com.zalmetia.agold.agoldscanning.utlis;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.Toast;

import com.zalmetia.agold.agoldscanning.R;

/**
 * Helpers for the history's detail panel: the stored image, and copy, share and open of a code.
 */
public class Utils {

    /**
     * Decodes the image bytes saved with a code; a row with no image gives null.
     */
    public static Bitmap byt2BitMap(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    public static Drawable bitMap2Drawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static void copyText(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    public static void shareCode(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.str_share)));
    }

    /**
     * Opens the code as a Uri; a code that no app can open, such as plain text, gives a toast.
     */
    public static void openUri(Context context, String text) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.str_open_error, Toast.LENGTH_SHORT).show();
        }
    }
}
