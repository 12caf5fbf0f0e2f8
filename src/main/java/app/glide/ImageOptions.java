/*
 * Extends Glide's RequestOptions so that each builder call returns ImageOptions instead of the
 * base type, letting callers chain calls without casts. Static of* factories mostly start from a
 * new instance and apply one setting. Six of them (fit center, don't animate, don't transform,
 * center crop, center inside, circle crop) build their instance once, mark it autoClone and keep
 * it in a public static field shared by all callers. The overrides only call super and cast the
 * result; the cast holds because the base methods return either this or a clone, and cloning keeps
 * the runtime class ImageOptions.
 */
package app.glide;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide 图片加载框架(请求配置参数)
 */
public final class ImageOptions extends RequestOptions implements Cloneable {

    //缓存定义
    public static ImageOptions circleCropOptions;
    /**
     * Each field is filled lazily by the matching of* factory on its first call and returned as
     * the same object afterwards. Because each is autoClone, chaining a setter on it yields a
     * modified copy and leaves the shared value untouched. Assigning these public fields directly
     * changes what every later caller receives.
     */
    public static ImageOptions centerCropOptions;
    public static ImageOptions centerInsideOptions;
    public static ImageOptions dontTransformOptions;
    public static ImageOptions fitCenterOptions;
    public static ImageOptions dontAnimateOptions;

    //特殊构造方法，收集一些常用方法，便于使用
    @NonNull
    @CheckResult
    public static ImageOptions ofErrorRes(@DrawableRes int res) {
        // Each call builds a fresh instance, so the result can be changed further without
        // affecting other callers.
        return new ImageOptions().error(res);
    }

    @NonNull
    @CheckResult
    public static ImageOptions ofErrorDrawable(@Nullable Drawable errorDrawable) {
        return new ImageOptions().error(errorDrawable);
    }

    @NonNull
    @CheckResult
    public static ImageOptions ofFitCenter() {
        if (fitCenterOptions == null) {
            // autoClone locks the instance, so ofFitCenter().placeholder(r) returns a new copy
            // with both settings while fitCenterOptions keeps only fit center.
            fitCenterOptions = new ImageOptions().fitCenter().autoClone();
        }
        return fitCenterOptions;
    }

    @NonNull
    @CheckResult
    public static ImageOptions ofFormat(@NonNull DecodeFormat format) {
        return new ImageOptions().format(format);
    }

    @NonNull
    @CheckResult
    public static ImageOptions ofFrame(@IntRange(from = 0L) long value) {
        // The value is a frame time in microseconds, as the override's parameter name shows;
        // 2000000 asks for the frame at two seconds into a video.
        return new ImageOptions().frame(value);
    }

    @NonNull
    @CheckResult
    public static ImageOptions ofDontAnimate() {
        if (dontAnimateOptions == null) {
            // Same lazy once-only pattern as ofFitCenter; the field stays null until the first
            // call.
            dontAnimateOptions = new ImageOptions().dontAnimate().autoClone();
        }
        return dontAnimateOptions;
    }

    @NonNull
    @CheckResult
    public static ImageOptions ofDontTransform() {
        if (dontTransformOptions == null) {
            dontTransformOptions = new ImageOptions().dontTransform().autoClone();
        }
        return dontTransformOptions;
    }

    @NonNull
    @CheckResult
    public static <T> ImageOptions ofOption(@NonNull Option<T> option, @NonNull T t) {
        // The generic T ties the value type to the option, so an Option<Integer> accepts only an
        // Integer.
        return new ImageOptions().set(option, t);
    }

    @NonNull
    @CheckResult
    public static ImageOptions ofOverrideSize(int size) {
        // One size fills both dimensions: ofOverrideSize(200) requests a 200 by 200 target, the
        // same as ofOverrideDimensions(200, 200).
        return new ImageOptions().override(size);
    }

    @NonNull
    @CheckResult
    public static ImageOptions ofOverrideDimensions(int width, int height) {
        return new ImageOptions().override(width, height);
    }

    @NonNull
    @CheckResult
    public static ImageOptions ofTransform(@NonNull Transformation<Bitmap> transformation) {
        return new ImageOptions().transform(transformation);
    }

    @NonNull
    @CheckResult
    public static ImageOptions ofPlaceholderRes(@DrawableRes int res) {
        return new ImageOptions().placeholder(res);
    }

    @NonNull
    @CheckResult
    public static ImageOptions ofPlaceholderDrawable(@Nullable Drawable placeholderDrawable) {
        return new ImageOptions().placeholder(placeholderDrawable);
    }

    // ================= 其他方法

    @NonNull
    @CheckResult
    public static ImageOptions ofCenterCrop() {
        if (centerCropOptions == null) {
            centerCropOptions = new ImageOptions().centerCrop().autoClone();
        }
        return centerCropOptions;
    }

    @NonNull
    @CheckResult
    public static ImageOptions ofPriority(@NonNull Priority priority) {
        return new ImageOptions().priority(priority);
    }

    @NonNull
    @CheckResult
    public static ImageOptions ofCenterInside() {
        if (centerInsideOptions == null) {
            centerInsideOptions = new ImageOptions().centerInside().autoClone();
        }
        return centerInsideOptions;
    }

    @NonNull
    @CheckResult
    public static ImageOptions ofCircleCrop() {
        if (circleCropOptions == null) {
            // Reusing this cached instance across many loads avoids rebuilding the options, and
            // its autoClone lock keeps any caller from altering the circle crop that the rest
            // share.
            circleCropOptions = new ImageOptions().circleCrop().autoClone();
        }
        return circleCropOptions;
    }

    @NonNull
    @CheckResult
    public static ImageOptions ofSignature(@NonNull Key key) {
        return new ImageOptions().signature(key);
    }

    @NonNull
    @CheckResult
    public static ImageOptions ofSizeMultiplier(@FloatRange(from = 0f, to = 1f) float sizeMultiplier) {
        // The annotated range is 0 to 1; 0.5 loads at half the target's width and height, for
        // example 100 by 50 for a 200 by 100 view.
        return new ImageOptions().sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @CheckResult
    public static ImageOptions ofSkipMemoryCache(boolean skipMemoryCache) {
        return new ImageOptions().skipMemoryCache(skipMemoryCache);
    }

    @NonNull
    @CheckResult
    public static ImageOptions ofDecodeType(@NonNull Class<?> resourceClass) {
        // Restricts decoding to the given resource class, so ofDecodeType(Bitmap.class) leaves out
        // decoders that produce other types.
        return new ImageOptions().decode(resourceClass);
    }

    @NonNull
    @CheckResult
    public static ImageOptions ofTimeout(@IntRange(from = 0L) int timeout) {
        return new ImageOptions().timeout(timeout);
    }

    @NonNull
    @CheckResult
    public static ImageOptions ofDiskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return new ImageOptions().diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    public static ImageOptions ofDownsample(@NonNull DownsampleStrategy strategy) {
        return new ImageOptions().downsample(strategy);
    }

    @NonNull
    @CheckResult
    public static ImageOptions ofEncodeFormat(@NonNull Bitmap.CompressFormat format) {
        return new ImageOptions().encodeFormat(format);
    }

    @NonNull
    @CheckResult
    public static ImageOptions ofEncodeQuality(@IntRange(from = 0L, to = 100L) int quality) {
        // Quality uses Bitmap.compress's 0 to 100 scale and has no effect for lossless PNG; to
        // pair it with a format, chain it, as in ofEncodeFormat(format).encodeQuality(80).
        return new ImageOptions().encodeQuality(quality);
    }


    //复写基类的方法，重新返回指定类型

    @NonNull
    @CheckResult
    @Override
    public ImageOptions error(@DrawableRes int res) {
        // Each override returns what super returns, cast to ImageOptions. When this instance is
        // autoClone, super first clones it and applies the change to the copy, so the returned
        // object is not this.
        return (ImageOptions) super.error(res);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions error(@Nullable Drawable errorDrawable) {
        return (ImageOptions) super.error(errorDrawable);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions fallback(@DrawableRes int res) {
        // fallback is shown when the model itself is null, while error covers loads that fail.
        return (ImageOptions) super.fallback(res);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions fallback(@Nullable Drawable drawable) {
        return (ImageOptions) super.fallback(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions fitCenter() {
        return (ImageOptions) super.fitCenter();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions format(@NonNull DecodeFormat format) {
        return (ImageOptions) super.format(format);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions frame(@IntRange(from = 0L) long frameTimeMicros) {
        return (ImageOptions) super.frame(frameTimeMicros);
    }

    @NonNull
    @Override
    public ImageOptions lock() {
        // Returns this without copying, which is why it lacks CheckResult. Afterwards any setter
        // on an instance that is not also autoClone throws IllegalStateException instead of
        // changing it.
        return (ImageOptions) super.lock();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions onlyRetrieveFromCache(boolean flag) {
        // With true, a request that misses both the memory and the disk cache fails instead of
        // fetching from the source.
        return (ImageOptions) super.onlyRetrieveFromCache(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions optionalCenterCrop() {
        return (ImageOptions) super.optionalCenterCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions optionalCenterInside() {
        return (ImageOptions) super.optionalCenterInside();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions optionalCircleCrop() {
        return (ImageOptions) super.optionalCircleCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions optionalFitCenter() {
        return (ImageOptions) super.optionalFitCenter();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (ImageOptions) super.optionalTransform(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> ImageOptions optionalTransform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (ImageOptions) super.optionalTransform(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions override(int width, int height) {
        return (ImageOptions) super.override(width, height);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions override(int size) {
        return (ImageOptions) super.override(size);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions apply(@NonNull BaseRequestOptions<?> options) {
        // Copies the settings that are set in the given options onto this one, overwriting
        // matching ones.
        return (ImageOptions) super.apply(options);
    }

    @NonNull
    @Override
    public ImageOptions autoClone() {
        // Locks this instance and marks it so that later setters clone first; the cached factories
        // above rely on this.
        return (ImageOptions) super.autoClone();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions placeholder(@DrawableRes int res) {
        return (ImageOptions) super.placeholder(res);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions placeholder(@Nullable Drawable drawable) {
        return (ImageOptions) super.placeholder(drawable);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions centerCrop() {
        return (ImageOptions) super.centerCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions priority(@NonNull Priority priority) {
        return (ImageOptions) super.priority(priority);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions centerInside() {
        return (ImageOptions) super.centerInside();
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> ImageOptions set(@NonNull Option<Y> option, @NonNull Y t) {
        return (ImageOptions) super.set(option, t);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions circleCrop() {
        return (ImageOptions) super.circleCrop();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions signature(@NonNull Key key) {
        return (ImageOptions) super.signature(key);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions sizeMultiplier(@FloatRange(from = 0f, to = 1f) float sizeMultiplier) {
        return (ImageOptions) super.sizeMultiplier(sizeMultiplier);
    }

    @CheckResult
    @Override
    public ImageOptions clone() {
        // The copy comes back unlocked and without autoClone, so it can be changed in place even
        // when taken from a cached instance.
        return (ImageOptions) super.clone();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions skipMemoryCache(boolean skip) {
        return (ImageOptions) super.skipMemoryCache(skip);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions decode(@NonNull Class<?> resourceClass) {
        return (ImageOptions) super.decode(resourceClass);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions theme(@Nullable Resources.Theme theme) {
        return (ImageOptions) super.theme(theme);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions disallowHardwareConfig() {
        // Keeps this request from decoding into hardware bitmaps, which matters when pixels must
        // be read or drawn in software; ImageLoaders.enableHardwareBitmaps governs the global
        // side.
        return (ImageOptions) super.disallowHardwareConfig();
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions timeout(@IntRange(from = 0) int timeout) {
        return (ImageOptions) super.timeout(timeout);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (ImageOptions) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions transform(@NonNull Transformation<Bitmap> transformation) {
        return (ImageOptions) super.transform(transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions dontAnimate() {
        return (ImageOptions) super.dontAnimate();
    }

    @NonNull
    @CheckResult
    @Override
    public <Y> ImageOptions transform(@NonNull Class<Y> resourceClass, @NonNull Transformation<Y> transformation) {
        return (ImageOptions) super.transform(resourceClass, transformation);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions dontTransform() {
        // Drops the transformations set so far on this instance, including any crop applied
        // earlier in the chain.
        return (ImageOptions) super.dontTransform();
    }

    /**
     * SafeVarargs is allowed only on methods that cannot be overridden, which is why this method
     * is final. The transformations run in the given order, each on the previous result.
     */
    @NonNull
    @CheckResult
    @Override
    @SafeVarargs
    public final ImageOptions transform(@NonNull Transformation<Bitmap>... transformations) {
        return (ImageOptions) super.transform(transformations);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions downsample(@NonNull DownsampleStrategy strategy) {
        return (ImageOptions) super.downsample(strategy);
    }

    /**
     * Kept with the same final and SafeVarargs shape as transform so that callers of the
     * deprecated base method still get ImageOptions back.
     */
    @NonNull
    @Deprecated
    @CheckResult
    @Override
    @SafeVarargs
    public final ImageOptions transforms(@NonNull Transformation<Bitmap>... transformations) {
        return (ImageOptions) super.transforms(transformations);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions useAnimationPool(boolean flag) {
        return (ImageOptions) super.useAnimationPool(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (ImageOptions) super.encodeFormat(format);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (ImageOptions) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @NonNull
    @CheckResult
    @Override
    public ImageOptions encodeQuality(@IntRange(from = 0L, to = 100L) int quality) {
        return (ImageOptions) super.encodeQuality(quality);
    }
}
