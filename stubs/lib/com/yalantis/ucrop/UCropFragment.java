// Stand-in for uCrop (com.yalantis.ucrop), whose fragment API no registry serves: the members this app calls; a centre crop at the chosen aspect ratio.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows the source image with the crop area (the largest centred rectangle of the aspect ratio);
 * cropAndSaveImage() writes that area to the destination and reports to the host's
 * UCropFragmentCallback.
 */
@SuppressWarnings("deprecation")
public class UCropFragment extends Fragment {
    public static final String TAG = "UCropFragment";
    public static final int DEFAULT_COMPRESS_QUALITY = 90;
    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;
    private static final int MAX_SIDE = 2048;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "UCrop");
        t.setDaemon(true);
        return t;
    });

    private UCropFragmentCallback callback;
    private CropImageView imageView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static UCropFragment newInstance(Bundle uCrop) {
        UCropFragment fragment = new UCropFragment();
        fragment.setArguments(uCrop);
        return fragment;
    }

    /** Result handed to onCropFinish: RESULT_OK with UCrop.EXTRA_OUTPUT_URI, or UCrop.RESULT_ERROR with UCrop.EXTRA_ERROR. */
    public static class UCropResult {
        public int mResultCode;
        public Intent mResultData;

        public UCropResult(int resultCode, Intent data) {
            mResultCode = resultCode;
            mResultData = data;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof UCropFragmentCallback) {
            callback = (UCropFragmentCallback) getParentFragment();
        } else if (context instanceof UCropFragmentCallback) {
            callback = (UCropFragmentCallback) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        Bundle args = args();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        // The view has no touch handling, so its crop area stays fixed. This differs from uCrop,
        // where the user moves and scales the image under the crop frame (and rotates it, if
        // allowed) before cropAndSaveImage.
        imageView = new CropImageView(context, aspectRatio(args),
                args.getBoolean(UCrop.Options.EXTRA_SHOW_CROP_FRAME, true),
                args.getBoolean(UCrop.Options.EXTRA_SHOW_CROP_GRID, true),
                args.getBoolean(UCrop.Options.EXTRA_CIRCLE_DIMMED_LAYER, false));
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final Context app = context.getApplicationContext();
        final Uri source = args.getParcelable(UCrop.EXTRA_INPUT_URI);
        EXECUTOR.execute(() -> {
            Bitmap preview = null;
            try {
                preview = decode(app, source);
            } catch (Throwable ignored) {
                // nothing to show; cropAndSaveImage reports the error
            }
            final Bitmap shown = preview;
            mainHandler.post(() -> {
                if (imageView != null && shown != null) {
                    imageView.setImageBitmap(shown);
                }
            });
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        imageView = null;
    }

    /** Crops the centre area at the aspect ratio, saves it, then calls onCropFinish on the main thread. */
    public void cropAndSaveImage() {
        final Context app = requireContext().getApplicationContext();
        final Bundle args = args();
        if (callback != null) {
            callback.loadingProgress(true);
        }
        EXECUTOR.execute(() -> {
            UCropResult result;
            try {
                Uri source = args.getParcelable(UCrop.EXTRA_INPUT_URI);
                Uri destination = args.getParcelable(UCrop.EXTRA_OUTPUT_URI);
                if (source == null || destination == null) {
                    throw new IllegalArgumentException("source or destination Uri missing");
                }
                float ratio = aspectRatio(args);
                Bitmap cropped = centreCrop(decode(app, source), ratio);
                Bitmap.CompressFormat format = DEFAULT_COMPRESS_FORMAT;
                String formatName = args.getString(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME);
                if (formatName != null) {
                    format = Bitmap.CompressFormat.valueOf(formatName);
                }
                // Only the format and quality options are read here. A maximum result size set
                // through uCrop's options has no effect in this stub: the output size follows the
                // centre crop of an image decoded at no more than MAX_SIDE pixels on its longer
                // side.
                int quality = args.getInt(UCrop.Options.EXTRA_COMPRESSION_QUALITY, DEFAULT_COMPRESS_QUALITY);
                try (OutputStream out = openOutput(app, destination)) {
                    if (!cropped.compress(format, quality, out)) {
                        throw new IOException("could not encode the cropped image");
                    }
                }
                result = new UCropResult(Activity.RESULT_OK, new Intent()
                        .putExtra(UCrop.EXTRA_OUTPUT_URI, destination)
                        .putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, ratio)
                        .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, cropped.getWidth())
                        .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, cropped.getHeight()));
            } catch (Throwable t) {
                result = new UCropResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, t));
            }
            final UCropResult finalResult = result;
            mainHandler.post(() -> {
                if (callback != null) {
                    callback.loadingProgress(false);
                    callback.onCropFinish(finalResult);
                }
            });
        });
    }

    private Bundle args() {
        Bundle args = getArguments();
        return args != null ? args : new Bundle();
    }

    /** x / y, or 0 (keep the image's own ratio) when unset. */
    private static float aspectRatio(Bundle args) {
        float x = args.getFloat(UCrop.EXTRA_ASPECT_RATIO_X, 0f);
        float y = args.getFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 0f);
        return x > 0 && y > 0 ? x / y : 0f;
    }

    /** The largest centred rectangle of the ratio (0: the whole image). */
    static Bitmap centreCrop(Bitmap source, float ratio) {
        int w = source.getWidth();
        int h = source.getHeight();
        if (ratio <= 0) {
            return source;
        }
        int cropW = w;
        int cropH = Math.max(1, Math.min(h, Math.round(w / ratio)));
        if ((float) w / h > ratio) {
            cropH = h;
            cropW = Math.max(1, Math.min(w, Math.round(h * ratio)));
        }
        return Bitmap.createBitmap(source, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
    }

    /** Decodes at most MAX_SIDE pixels on the longer side, turned upright by its EXIF orientation. */
    private static Bitmap decode(Context context, Uri uri) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        try (InputStream in = openInput(context, uri)) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not an image: " + uri);
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap;
        try (InputStream in = openInput(context, uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("could not decode " + uri);
        }
        int rotation = 0;
        try (InputStream in = openInput(context, uri)) {
            int o = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three EXIF rotations are applied here. Mirrored orientations (flips,
            // transpose, transverse) map to 0 and stay as stored, unlike uCrop, which also mirrors
            // the bitmap for them.
            rotation = o == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                    : o == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                    : o == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        } catch (Throwable ignored) {
            // no EXIF: as decoded
        }
        if (rotation != 0) {
            Matrix m = new Matrix();
            m.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        }
        return bitmap;
    }

    private static InputStream openInput(Context context, Uri uri) throws IOException {
        if (uri == null) {
            throw new FileNotFoundException("no source Uri");
        }
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new FileInputStream(uri.getPath());
        }
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            return new java.net.URL(uri.toString()).openStream(); // a remote source is downloaded, as uCrop does
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return in;
    }

    private static OutputStream openOutput(Context context, Uri uri) throws IOException {
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            File file = new File(uri.getPath());
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory()) {
                parent.mkdirs();
            }
            return new FileOutputStream(file);
        }
        OutputStream out = context.getContentResolver().openOutputStream(uri);
        if (out == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return out;
    }

    /** The image, fitted, with the area outside the crop dimmed, and the crop frame and grid. */
    private static final class CropImageView extends ImageView {
        private final float ratio;
        private final boolean showFrame;
        private final boolean showGrid;
        private final boolean circle;
        private final Paint dim = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF image = new RectF();
        private final RectF crop = new RectF();

        CropImageView(Context context, float ratio, boolean showFrame, boolean showGrid, boolean circle) {
            super(context);
            this.ratio = ratio;
            this.showFrame = showFrame;
            this.showGrid = showGrid;
            this.circle = circle;
            setScaleType(ScaleType.FIT_CENTER);
            // The dimmed-layer and line colours are fixed in this stub, unlike uCrop, whose
            // options can set the dimmed layer, crop frame and grid colours.
            dim.setColor(0x8C000000);
            line.setColor(Color.WHITE);
            line.setStyle(Paint.Style.STROKE);
            line.setStrokeWidth(context.getResources().getDisplayMetrics().density * 1.5f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Drawable d = getDrawable();
            if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
                return;
            }
            image.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            getImageMatrix().mapRect(image);
            image.offset(getPaddingLeft(), getPaddingTop());
            crop.set(image);
            if (ratio > 0) {
                if (image.width() / image.height() > ratio) {
                    float w = image.height() * ratio;
                    crop.inset((image.width() - w) / 2, 0);
                } else {
                    float h = image.width() / ratio;
                    crop.inset(0, (image.height() - h) / 2);
                }
            }
            path.reset();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(image, Path.Direction.CW);
            if (circle) {
                path.addOval(crop, Path.Direction.CW);
            } else {
                path.addRect(crop, Path.Direction.CW);
            }
            canvas.drawPath(path, dim);
            if (showGrid) {
                for (int i = 1; i < 3; i++) {
                    float x = crop.left + crop.width() * i / 3;
                    float y = crop.top + crop.height() * i / 3;
                    canvas.drawLine(x, crop.top, x, crop.bottom, line);
                    canvas.drawLine(crop.left, y, crop.right, y, line);
                }
            }
            if (showFrame) {
                canvas.drawRect(crop, line);
            }
        }
    }
}
