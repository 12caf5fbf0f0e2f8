/*
 * Wraps Glide requests for ImageViews: each public loader returns at once on a null context or
 * view, then builds a request with a fixed set of transformations, placeholders, cache options and
 * listeners. The HEIC-aware loaders first pass the source through resolveImageUrl, which rewrites
 * a HEIC URL to a JPEG form on emulators or below API 28, and attach a retry listener that holds
 * that resolved source. When such a request fails and the source still looks like HEIC, the
 * listener consumes the failure, posts to the view, and reloads the converted URL once through a
 * plain loader whose listener cannot retry. Colour listeners take a dominant colour from the
 * decoded bitmap and either hand it to a callback or paint a gradient or translucent fill on a
 * shape layout. Blur loaders use a view RenderEffect on API 31+ and BlurTransformation on older
 * versions.
 */
package app.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.widget.ImageView
import app.core.ActivityStack
import app.resource.AppResIds
import app.transform.BorderTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.peldavex.ai.util.BlurUtils
import com.peldavex.ai.util.ColorUtils
import com.peldavex.ai.util.MemoryManager
import com.peldavex.ai.util.SPUtils
import com.hjq.shape.drawable.ShapeGradientOrientation
import com.hjq.shape.layout.ShapeFrameLayout
import com.hjq.shape.layout.ShapeRelativeLayout
import com.tencent.bugly.crashreport.CrashReport
import java.lang.ref.WeakReference
import java.security.MessageDigest
import java.util.Locale

/**
 * 图片加载工具类
 * 针对模拟器的 HEIC 解码问题进行了优化
 */
object ImageLoader {

    /**
     * Store name passed to SPUtils.getInstance in recordHeicFailure; the two keys below are read
     * and written only inside that store.
     */
    const val CONFIG_PREFS_NAME = "image_loader_config2"
    /**
     * Written as true by recordHeicFailure once the failure count reaches MAX_HEIC_FAILURES.
     */
    const val HEIC_UNSUPPORTED_KEY = "heic_unsupported2"
    /**
     * Running count of recorded HEIC failures; it is removed when the unsupported flag is written,
     * so counting would restart from zero if that flag were ever cleared.
     */
    const val HEIC_FAILURE_COUNT_KEY = "heic_failure_count2"
    /**
     * Threshold checked after incrementing: a stored count of 19 becomes 20, which meets this
     * value, so the flag is written instead of storing 20.
     */
    const val MAX_HEIC_FAILURES = 20

    // 记录的 HEIC 不支持标志
    private var heicUnsupported: Boolean? = null

    /**
     * 加载圆形头像（支持 HEIC 回退）
     */
    fun loadAvatar(context: Context?, imageView: ImageView?, imageSource: Any?) {
        // As in the other loaders, a null context or view returns before any request is built, so
        // the view keeps whatever it was showing and no listener is ever called.
        if (context == null || imageView == null) return
        // The listener receives this resolved value, not imageSource, so a retry starts from a URL
        // that may already have been rewritten to JPEG.
        val actualSource = resolveImageUrl(context, imageSource)
        // CenterCrop runs before CircleCrop, so the circle is cut from a square centre region. On
        // a HEIC failure AvatarRetryListener reloads through loadAvatarPlaceholder, which keeps
        // the same placeholder, error drawable and crops.
        ImageLoaders.withContext(context)
            .load(actualSource)
            .placeholder(AppResIds.DrawableRes.avatar_placeholder_ic)
            .error(AppResIds.DrawableRes.avatar_placeholder_ic)
            .transform(MultiTransformation(CenterCrop(), CircleCrop()))
            .listener(AvatarRetryListener(actualSource, context, imageView))
            .into(imageView)
    }

    /**
     * 加载圆形图片（支持 HEIC 回退）
     */
    fun loadCircleFade(context: Context?, imageView: ImageView?, imageSource: Any?) {
        if (context == null || imageView == null) return
        val actualSource = resolveImageUrl(context, imageSource)
        // No placeholder or error drawable is set, and the CircleListener retry goes through
        // loadCircle, which has none either, so a failed load leaves the view without a fallback
        // image.
        ImageLoaders.withContext(context)
            .load(actualSource)
            .transform(MultiTransformation(CenterCrop(), CircleCrop()))
            .listener(CircleListener(actualSource, context, imageView))
            .into(imageView)
    }

    /**
     * 加载圆形图片（无HEIC处理）
     */
    fun loadCircle(context: Context?, imageView: ImageView?, imageSource: Any?) {
        // Loads imageSource unchanged with no rewrite and no listener, so a decode failure here is
        // final; CircleListener uses this as its single retry.
        if (context == null || imageView == null) return
        ImageLoaders.withContext(context)
            .load(imageSource)
            .transform(MultiTransformation(CenterCrop(), CircleCrop()))
            .into(imageView)
    }

    /**
     * 加载头像（带特定占位符）
     */
    fun loadAvatarPlaceholder(context: Context?, imageView: ImageView?, imageSource: Any?) {
        // Same request as loadAvatar without the rewrite or listener; AvatarRetryListener calls
        // this with the converted URL as its only retry, so a second failure shows the avatar
        // placeholder.
        if (context == null || imageView == null) return
        ImageLoaders.withContext(context)
            .load(imageSource)
            .placeholder(AppResIds.DrawableRes.avatar_placeholder_ic)
            .error(AppResIds.DrawableRes.avatar_placeholder_ic)
            .transform(MultiTransformation(CenterCrop(), CircleCrop()))
            .into(imageView)
    }

    /**
     * 加载圆角图片（带占位图和 HEIC 重试）
     */
    fun loadRoundedWithRetry(
        context: Context?, imageView: ImageView?, imageSource: Any?, radius: Int
    ) {
        if (context == null || imageView == null) return
        // The try covers only exceptions thrown while the request is built and started; decode
        // failures arrive later in RoundedSafeRetryListener.onLoadFailed and never reach this
        // catch.
        try {
            // CenterCrop first, then RoundedCorners on the cropped bitmap. Glide's RoundedCorners
            // rejects a radius of 0 or below with IllegalArgumentException, which the catch below
            // reports instead of letting it reach the caller.
            val requestOptions = RequestOptions()
                .transform(MultiTransformation(CenterCrop(), RoundedCorners(radius)))
                .placeholder(AppResIds.DrawableRes.image_loading_ic)
                .error(AppResIds.DrawableRes.image_error_ic)
            val actualSource = resolveImageUrl(context, imageSource)
            ImageLoaders.withContext(context)
                .load(actualSource)
                .apply(requestOptions)
                .listener(RoundedSafeRetryListener(actualSource, context, imageView, radius))
                .into(imageView)
        } catch (ex: Exception) {
            // The exception is reported to the crash reporter and swallowed; no request is
            // running, so the view keeps its previous content.
            CrashReport.postCatchedException(ex)
        }
    }

    /**
     * 加载圆角图片（带占位图，无HEIC处理）
     */
    fun loadRoundedSafe(
        context: Context?, imageView: ImageView?, imageSource: Any?, radius: Int
    ) {
        // Same options as loadRoundedWithRetry but the source is used as given with no listener,
        // which makes this the terminal step for RoundedSafeRetryListener.
        if (context == null || imageView == null) return
        try {
            val requestOptions = RequestOptions()
                .transform(MultiTransformation(CenterCrop(), RoundedCorners(radius)))
                .placeholder(AppResIds.DrawableRes.image_loading_ic)
                .error(AppResIds.DrawableRes.image_error_ic)
            ImageLoaders.withContext(context)
                .load(imageSource)
                .apply(requestOptions)
                .into(imageView)
        } catch (e: Exception) {
            // Reported and swallowed, so a bad radius or other build-time exception never
            // propagates to the caller.
            CrashReport.postCatchedException(e)
        }
    }

    /**
     * 加载圆角图片（支持 HEIC 重试）
     */
    fun loadRoundedWithListener(
        context: Context?, imageView: ImageView?, imageSource: Any?, radius: Int
    ) {
        if (context == null || imageView == null) return
        // The resolved source feeds both the request and RoundedRetryListener, which converts it
        // again only if it still looks like HEIC.
        val actualSource = resolveImageUrl(context, imageSource)
        // Only RoundedCorners is applied, with no CenterCrop, so the image is not cropped to the
        // view's aspect before rounding; there is no try block here, so an invalid radius throws
        // to the caller.
        ImageLoaders.withContext(context)
            .load(actualSource)
            .transform(RoundedCorners(radius))
            .listener(RoundedRetryListener(actualSource, context, imageView, radius))
            .into(imageView)
    }

    /**
     * 加载图片并提供加载完成回调
     */
    fun loadWithCompletion(
        context: Context?, imageView: ImageView?, imageSource: Any?,
        loadComplete: (Boolean) -> Unit = {}
    ) {
        // loadComplete defaults to a no-op; LoadCompleteListener calls it with true on success and
        // false on a final failure.
        if (context == null || imageView == null) return
        val actualSource = resolveImageUrl(context, imageSource)
        // With a HEIC source the false result may come later, from the listener of the retried
        // request rather than from this one.
        ImageLoaders.withContext(context)
            .load(actualSource)
            .listener(LoadCompleteListener(actualSource, context, imageView, loadComplete))
            .into(imageView)
    }

    /**
     * 加载Bitmap（支持 HEIC 重试）
     */
    fun loadBitmapWithRetry(context: Context?, imageView: ImageView?, imageSource: Any?) {
        // asBitmap makes the listener a RequestListener of Bitmap, which is why
        // BitmapRetryListener is typed differently from the Drawable listeners.
        if (context == null || imageView == null) return
        val actualSource = resolveImageUrl(context, imageSource)
        // On a HEIC failure the retry goes through loadBitmap, keeping the Bitmap pipeline but
        // without any listener.
        ImageLoaders.withContext(context)
            .asBitmap()
            .load(actualSource)
            .listener(BitmapRetryListener(actualSource, context, imageView))
            .into(imageView)
    }

    /**
     * 加载圆角图片
     */
    fun loadRoundedBitmap(
        context: Context?, imageView: ImageView?, imageSource: Any?, radius: Int
    ) {
        // No placeholder, error drawable or crop; only the corners of the decoded bitmap are
        // rounded, and a radius of 0 or below makes RoundedCorners throw to the caller.
        if (context == null || imageView == null) return
        ImageLoaders.withContext(context)
            .asBitmap()
            .load(imageSource)
            .transform(RoundedCorners(radius))
            .into(imageView)
    }

    /**
     * 加载居中裁剪的圆角位图（带占位图）
     */
    fun loadRoundedBitmapWithPlaceholder(
        context: Context?, imageView: ImageView?, imageSource: Any?, radius: Int
    ) {
        if (context == null || imageView == null) return
        // Same crop, rounding and drawables as loadRoundedSafe, but on the Bitmap pipeline and
        // with no try block around the build.
        val requestOptions = RequestOptions()
            .transform(MultiTransformation(CenterCrop(), RoundedCorners(radius)))
            .placeholder(AppResIds.DrawableRes.image_loading_ic)
            .error(AppResIds.DrawableRes.image_error_ic)
        ImageLoaders.withContext(context)
            .asBitmap()
            .load(imageSource)
            .apply(requestOptions)
            .into(imageView)
    }

    /**
     * 加载带边框的圆角图片
     */
    fun loadRoundedWithBorder(
        context: Context?, imageView: ImageView?, imageSource: Any?, radius: Int
    ) {
        if (context == null || imageView == null) return
        // BorderTransformation runs last, on the already cropped and rounded bitmap; what its two
        // arguments control is defined in BorderTransformation itself.
        val requestOptions = RequestOptions()
            .transform(
                MultiTransformation(
                    CenterCrop(), RoundedCorners(radius), BorderTransformation(4, 4)
                )
            )
            .placeholder(AppResIds.DrawableRes.image_loading_ic)
            .error(AppResIds.DrawableRes.image_error_ic)
        ImageLoaders.withContext(context)
            .asBitmap()
            .load(imageSource)
            .apply(requestOptions)
            .into(imageView)
    }

    /**
     * 加载带边框的位图
     */
    fun loadBitmapBordered(context: Context?, imageView: ImageView?, imageSource: Any?) {
        if (context == null || imageView == null) return
        // Only crop and border, with no rounding; the border is drawn on the centre-cropped
        // bitmap.
        val requestOptions = RequestOptions()
            .transform(
                MultiTransformation(
                    CenterCrop(), BorderTransformation(10, 6)
                )
            )
            .placeholder(AppResIds.DrawableRes.image_loading_ic)
            .error(AppResIds.DrawableRes.image_error_ic)
        ImageLoaders.withContext(context)
            .asBitmap()
            .load(imageSource)
            .apply(requestOptions)
            .into(imageView)
    }

    /**
     * 加载图片并提取颜色生成渐变背景（帧布局，渐显 + HEIC 重试）
     */
    fun loadWithFrameGradient(
        context: Context?, imageView: ImageView?, imageSource: Any?,
        gradientLayout: ShapeFrameLayout?
    ) {
        if (context == null || imageView == null) return
        // The catch below only sees OutOfMemoryError raised while the request is built and
        // started; errors during decoding reach the listener instead.
        try {
            val actualSource = resolveImageUrl(context, imageSource)
            // Cross-fade lasts 1000 ms. DiskCacheStrategy.ALL caches both the fetched data and the
            // decoded result, so a repeat load of the same URL skips the network.
            ImageLoaders.withContext(context)
                .asBitmap()
                .load(actualSource)
                .transition(BitmapTransitionOptions.withCrossFade(1000))
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(
                    FrameGradientRetryListener(
                        actualSource, context, imageView, context, gradientLayout
                    )
                )
                .into(imageView)
        } catch (error: OutOfMemoryError) {
            // The cache is cleared with the caller's context before the error is reported, freeing
            // memory for the next request.
            MemoryManager.clearCache(context)
            CrashReport.postCatchedException(error)
        }
    }

    /**
     * 加载图片并提取颜色生成渐变背景（相对布局）
     */
    fun loadWithRelativeGradient(
        context: Context?, imageView: ImageView?, imageSource: Any?,
        gradientLayout: ShapeRelativeLayout?
    ) {
        if (context == null || imageView == null) return
        // No transition or cache options here, unlike the frame-layout variant; the listener
        // paints the gradient and handles the HEIC retry.
        val actualSource = resolveImageUrl(context, imageSource)
        // The same context is passed for both the listener's context and its reloadContext.
        ImageLoaders.withContext(context)
            .asBitmap()
            .load(actualSource)
            .listener(
                RelativeGradientRetryListener(
                    actualSource, context, imageView, context, gradientLayout
                )
            )
            .into(imageView)
    }

    /**
     * 加载图片并通过回调返回颜色提取结果
     */
    fun loadWithPaletteCallback(
        context: Context?, imageView: ImageView?, imageSource: Any?,
        paletteAction: (Int) -> Unit
    ) {
        if (context == null || imageView == null) return
        // paletteAction is called from PaletteRetryListener only when a bitmap is decoded; if both
        // the first load and the retry fail it is never called.
        val actualSource = resolveImageUrl(context, imageSource)
        ImageLoaders.withContext(context)
            .asBitmap()
            .load(actualSource)
            .listener(PaletteRetryListener(actualSource, context, imageView, paletteAction))
            .into(imageView)
    }

    /**
     * 加载图片并通过回调返回颜色提取结果
     * 添加渐显动画
     */
    fun loadWithPaletteFade(
        context: Context?, imageView: ImageView?, imageSource: Any?,
        paletteAction: (Int) -> Unit
    ) {
        if (context == null || imageView == null) return
        // resolveImageUrlNoContext ignores the stored HEIC flag, so only the emulator check and
        // API level decide whether the URL is rewritten.
        val actualSource = resolveImageUrlNoContext(imageSource)
        // The retry from PaletteFadeRetryListener goes through loadWithPaletteFadeDirect, which
        // keeps this cross-fade and caching but drops the rewrite and retry.
        ImageLoaders.withContext(context)
            .asBitmap()
            .load(actualSource)
            .transition(BitmapTransitionOptions.withCrossFade(1000))
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .listener(
                PaletteFadeRetryListener(
                    actualSource, context, imageView, context, paletteAction
                )
            )
            .into(imageView)
    }

    /**
     * 加载图片并提取颜色设置半透明纯色背景（支持 HEIC 重试）
     */
    fun loadSolidColorFade(
        context: Context?, imageView: ImageView?, imageSource: Any?,
        relativeLayout: ShapeRelativeLayout?
    ) {
        if (context == null || imageView == null) return
        // Unlike the gradient loaders there is no cross-fade; SolidColorRetryListener fills the
        // layout with a single colour derived from the bitmap.
        val actualSource = resolveImageUrl(context, imageSource)
        ImageLoaders.withContext(context)
            .asBitmap()
            .load(actualSource)
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .listener(
                SolidColorRetryListener(
                    actualSource, context, imageView, relativeLayout
                )
            )
            .into(imageView)
    }

    /**
     * 加载图片并通过回调返回颜色提取结果（无HEIC处理）
     */
    fun loadPaletteOnly(
        context: Context?, imageView: ImageView?, imageSource: Any?,
        paletteAction: (Int) -> Unit
    ) {
        if (context == null || imageView == null) return
        // No rewrite and no retry: a failed load leaves paletteAction uncalled.
        // PaletteRetryListener uses this as its terminal reload.
        ImageLoaders.withContext(context)
            .asBitmap()
            .load(imageSource)
            .listener(PaletteCallbackListener(context, paletteAction))
            .into(imageView)
    }

    /**
     * 加载图片并提取颜色生成渐变背景（颜色渐变渐显）
     */
    fun loadFrameGradientFade(
        context: Context?, imageView: ImageView?, imageSource: Any?,
        gradientLayout: ShapeFrameLayout?
    ) {
        if (context == null || imageView == null) return
        try {
            // FrameGradientListener receives the same context as both its context and its
            // reloadContext; it paints the gradient but never retries.
            ImageLoaders.withContext(context)
                .asBitmap()
                .load(imageSource)
                .transition(BitmapTransitionOptions.withCrossFade(1000))
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(FrameGradientListener(context, gradientLayout, context))
                .into(imageView)
        } catch (error: OutOfMemoryError) {
            // Clears the cache and reports; only failures raised while starting the request reach
            // this catch.
            MemoryManager.clearCache(context)
            CrashReport.postCatchedException(error)
        }
    }

    /**
     * 加载图片并提取颜色生成渐变背景（相对布局）
     */
    fun loadRelativeGradient(
        context: Context?, imageView: ImageView?, imageSource: Any?,
        gradientLayout: ShapeRelativeLayout?
    ) {
        if (context == null || imageView == null) return
        // Terminal step for RelativeGradientRetryListener: same gradient painting through
        // RelativeGradientListener, no HEIC handling.
        ImageLoaders.withContext(context)
            .asBitmap()
            .load(imageSource)
            .listener(RelativeGradientListener(context, gradientLayout))
            .into(imageView)
    }

    /**
     * 加载原始尺寸图片
     */
    fun loadOriginalSize(context: Context?, imageView: ImageView?, imageSource: Any?) {
        if (context == null || imageView == null) return
        try {
            val actualSource = resolveImageUrl(context, imageSource)
            // Target.SIZE_ORIGINAL on both sides makes Glide decode at the image's own pixel size
            // instead of the view's, which is why this path and its listeners catch
            // OutOfMemoryError.
            ImageLoaders.withContext(context)
                .asBitmap()
                .load(actualSource)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .listener(OriginalSizeRetryListener(actualSource, context, imageView))
                .into(imageView)
        } catch (error: OutOfMemoryError) {
            MemoryManager.clearCache(context)
            CrashReport.postCatchedException(error)
        }
    }

    /**
     * 加载原始尺寸图片（带内存与磁盘缓存策略）
     */
    fun loadOriginalSizeDirect(context: Context?, imageView: ImageView?, imageSource: Any?) {
        // Used as the reload by OriginalSizeRetryListener; it keeps full-size decoding and the
        // OutOfMemoryError catch but adds no listener.
        if (context == null || imageView == null) return
        try {
            ImageLoaders.withContext(context)
                .asBitmap()
                .load(imageSource)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .into(imageView)
        } catch (error: OutOfMemoryError) {
            MemoryManager.clearCache(context)
            CrashReport.postCatchedException(error)
        }
    }

    /**
     * 带尺寸覆盖的加载（支持 HEIC 重试）
     */
    fun loadOverrideFade(context: Context?, imageView: ImageView?, imageSource: Any?) {
        if (context == null || imageView == null) return
        val actualSource = resolveImageUrl(context, imageSource)
        // A Drawable request at original size with full caching; no transition is set, and the
        // retry goes through loadOverride with the same options.
        ImageLoaders.withContext(context)
            .load(actualSource)
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
            .listener(OverrideRetryListener(actualSource, context, imageView))
            .into(imageView)
    }

    /**
     * 加载带模糊效果的图片（兼容不同 Android 版本）
     */
    fun loadBlurred(
        context: Context?, imageView: ImageView?, imageSource: Any?, blurRadius: Float = 80f
    ) {
        // On API 31+ the image loads unblurred through loadWithCompletion, including its HEIC
        // retry, and the blur is a RenderEffect on the view itself, so it also covers anything the
        // view draws later. Older versions bake the blur into the bitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            loadWithCompletion(context, imageView, imageSource)
            // The same radius is used on both axes; MIRROR tiling reflects edge pixels at the
            // borders, so the blur does not pull in transparent pixels from outside the image.
            imageView?.setRenderEffect(
                RenderEffect.createBlurEffect(
                    blurRadius, blurRadius, Shader.TileMode.MIRROR
                )
            )
        } else if (imageView != null) {
            // context may be null here; resolveImageUrl accepts that, and the rewrite then depends
            // only on the emulator check and API level.
            val actualSource = resolveImageUrl(context, imageSource)
            // The request is built with the application from ActivityStack; the passed context is
            // only forwarded to BlurRetryListener for its retry.
            val appContext = ActivityStack.get().getApplication()
            ImageLoaders.withContext(appContext)
                .load(actualSource)
                .error(AppResIds.DrawableRes.avatar_placeholder_ic) // 设置错误占位图
                .apply(
                    RequestOptions.bitmapTransform(BlurTransformation(appContext))
                ) // 应用模糊变换
                .listener(BlurRetryListener(actualSource, imageView, context, blurRadius))
                .into(imageView)
        }
        // The colour filter is set after either branch starts its load, so it tints the
        // placeholder and the final image alike with one fixed ARGB colour.
        imageView?.setColorFilter(Color.parseColor("#8022262E"))
    }

    /**
     * 加载带模糊效果的图片（带错误占位图）
     */
    fun loadBlurredFallback(
        context: Context?, imageView: ImageView?, imageSource: Any?, blurRadius: Float = 80f
    ) {
        // Same API 31+ path as loadBlurred; the older branch below has no HEIC rewrite and no
        // retry listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            loadWithCompletion(context, imageView, imageSource)
            imageView?.setRenderEffect(
                RenderEffect.createBlurEffect(
                    blurRadius, blurRadius, Shader.TileMode.MIRROR
                )
            )
        } else {
            // This branch expects non-null context and imageView because of the non-null
            // assertions; BlurTransformation receives the caller context and keeps only its
            // applicationContext.
            Glide.with(context!!.applicationContext)
                .load(imageSource)
                .error(AppResIds.DrawableRes.avatar_placeholder_ic) // 设置错误占位图
                .apply(
                    RequestOptions.bitmapTransform(BlurTransformation(context))
                ) // 应用模糊变换
                .into(imageView!!)
        }
        // Applied on both branches, as in loadBlurred.
        imageView?.setColorFilter(Color.parseColor("#8022262E"))
    }

    /**
     * 直接加载带模糊效果的图片（不带回调）
     */
    fun loadBlurredDirect(
        context: Context?, imageView: ImageView?, imageSource: Any?, blurRadius: Float = 80f
    ) {
        // BlurRetryListener reloads through here; on versions below 31 this branch carries no
        // listener, which ends the retry chain after one attempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            loadWithCompletion(context, imageView, imageSource)
            imageView?.setRenderEffect(
                RenderEffect.createBlurEffect(
                    blurRadius, blurRadius, Shader.TileMode.MIRROR
                )
            )
        } else if (imageView != null) {
            // This local shadows the context parameter, so the request and BlurTransformation both
            // use the application from ActivityStack, whatever the caller passed.
            val context = ActivityStack.get().getApplication()
            ImageLoaders.withContext(context)
                .load(imageSource)
                .error(AppResIds.DrawableRes.avatar_placeholder_ic) // 设置错误占位图
                .apply(
                    RequestOptions.bitmapTransform(BlurTransformation(context))
                ) // 应用模糊变换
                .into(imageView)
        }
        // Applied on both branches, as in the other blur loaders.
        imageView?.setColorFilter(Color.parseColor("#8022262E"))
    }

    /**
     * 自定义模糊变换类（兼容低版本）
     */
    class BlurTransformation(context: Context) : BitmapTransformation() {
        /**
         * Passed to BlurUtils as the blur radius and included in cacheId, so changing it changes
         * the disk cache key of transformed results.
         */
        private var blurRadius = 24
        /**
         * Divides both dimensions before blurring: a 1080 by 1920 source becomes a 108 by 192
         * bitmap, so the blur works on one hundredth of the pixels.
         */
        private var downsampleFactor = 10
        /**
         * Only a weak reference to the application context is kept, so a transformation held by
         * Glide does not keep the context alive; get() may return null when transform runs.
         */
        private var contextRef: WeakReference<Context> = WeakReference(context.applicationContext)

        /**
         * outWidth and outHeight are not used: the result stays at a tenth of the source size and
         * is scaled up when drawn, which also softens it further.
         */
        override fun transform(
            pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int
        ): Bitmap? {
            // Integer division truncates, so a source 1085 px wide still gives 108.
            val scaledWidth = toTransform.width / downsampleFactor
            val scaledHeight = toTransform.height / downsampleFactor

            // Glide's BitmapPool.get returns a bitmap cleared to transparent, so a reused pooled
            // bitmap shows none of its previous pixels.
            val bitmap = pool.get(
                scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888
            )
            // Copying the density keeps the small bitmap's density equal to the source's, so
            // density-based scaling treats both alike.
            bitmap.density = toTransform.density

            val canvas = Canvas(bitmap)
            // Scaling the canvas by 1/10 lets a single drawBitmap at the origin shrink the whole
            // source into the smaller bitmap.
            canvas.scale(1f / downsampleFactor, 1f / downsampleFactor)
            val paint = Paint().apply {
                // Bitmap filtering makes the downscale interpolate between source pixels instead
                // of picking single ones, reducing aliasing before the blur.
                flags = Paint.FILTER_BITMAP_FLAG
            }
            canvas.drawBitmap(toTransform, 0f, 0f, paint)

            return try {
                // blurBitmap receives whatever the weak reference yields, possibly null.
                BlurUtils.blurBitmap(contextRef.get(), bitmap, blurRadius)
            } catch (e: Exception) {
                // On any Exception the fallback blurs toTransform, the full-size source, not the
                // downscaled bitmap, so in that case the result has the source's dimensions.
                BlurUtils.fastBlur(toTransform, blurRadius, true) // 回退到快速模糊
            }
        }

        /**
         * Only the class name, radius and factor feed the key; the context plays no part, so all
         * instances with these fields share one cache entry.
         */
        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            messageDigest.update(cacheId().toByteArray(Charsets.UTF_8))
        }

        /**
         * Equality and hashCode both follow cacheId, keeping them consistent with the disk cache
         * key written above.
         */
        override fun equals(other: Any?): Boolean =
            other is BlurTransformation && other.cacheId() == cacheId()

        override fun hashCode(): Int = cacheId().hashCode()

        /**
         * With the defaults this is the class name followed by :24:10.
         */
        private fun cacheId(): String =
            "${BlurTransformation::class.java.name}:$blurRadius:$downsampleFactor"
    }

    /**
     * HEIC模糊图片加载重试监听器
     */
    class BlurRetryListener(
        private val model: Any?, // 当前加载的源对象
        private val view: ImageView, // 目标视图
        private val context: Context?, // 调用方上下文
        private val blurRadius: Float // 模糊半径参数
    ) : RequestListener<Drawable> {

        /**
         * 图片加载失败回调
         * @param e Glide异常信息
         * @param model 尝试加载的模型数据
         * @param target 目标对象
         * @param isFirstResource 是否为第一个加载的资源
         * @return true表示拦截后续处理，false继续传递
         */
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // 检查当前模型是否是HEIC或HEIF格式
            if (isHeicSource(this.model)) {
                // 检查设备是否支持HEIC格式
                if (!isHeicBlocked(view.context)) {
                    // 在主线程通过view.post执行重试逻辑
                    view.post {
                        // Posting defers the new load until Glide has finished delivering this
                        // failure, so the replacement request into the same view starts afterwards
                        // on the main thread.
                        retryLoad(view, e, context, this.model, blurRadius)
                    }
                    // Returning true also stops Glide from showing the error drawable set in
                    // loadBlurred; the view keeps its current content until the retry delivers.
                    return true // 拦截本次失败处理
                }
            }
            // Here Glide goes on to show the error drawable from loadBlurred.
            return false // 不满足条件，继续失败处理
        }

        /**
         * 图片加载成功回调
         * @param resource 加载到的Drawable资源
         * @param model 当前模型数据
         * @param target 目标对象
         * @param dataSource 数据来源（内存/磁盘等）
         * @param isFirstResource 是否为第一个加载的资源
         * @return true表示拦截后续处理，false继续传递
         */
        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // 不处理成功回调，直接返回false
            return false
        }

        /**
         * The helpers take every value as an argument, so the posted lambda does not depend on any
         * mutable state of the listener.
         */
        companion object {
            /**
             * 执行重试逻辑
             */
            private fun retryLoad(
                view: ImageView,
                e: GlideException?,
                context: Context?,
                model: Any?,
                blurRadius: Float
            ) {
                // The reload happens whatever the failure message says, because runAction does not
                // consult the decode-error result computed here.
                runAction(
                    view.context,
                    isHeicDecodeError(e?.message)
                ) {
                    // The model passed in is the listener's stored source, not the model Glide
                    // reports, so the conversion starts from the URL the listener was built with.
                    reloadImage(context, view, model, blurRadius)
                }
            }

            /**
             * 重新加载图片（使用模糊效果）
             */
            private fun reloadImage(
                context: Context?,
                imageView: ImageView,
                model: Any?,
                blurRadius: Float
            ) {
                // loadBlurredDirect chooses its branch again from the API level; below 31 it
                // attaches no listener, so this is the only retry.
                loadBlurredDirect(
                    context,
                    imageView,
                    convertIfHeic(model),
                    blurRadius
                )
            }
        }
    }

    /**
     * 加载完成回调监听器（带重试）
     */
    class LoadCompleteListener(
        private val model: Any?,
        private val context: Context,
        private val view: ImageView,
        private val loadComplete: (Boolean) -> Unit // 加载完成回调
    ) : RequestListener<Drawable> {

        /**
         * Glide calls the listener before setting the resource into the view, so
         * loadComplete(true) runs just before the image appears.
         */
        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            // 加载成功回调
            loadComplete(true)
            // false lets Glide display the resource as usual.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // A HEIC failure is consumed here and the converted URL is loaded once more, with a
            // listener that reports the result through loadComplete and does not retry again.
            if (isHeicSource(this.model)) {
                // 检查设备是否支持HEIC格式
                if (!isHeicBlocked(context)) {
                    // 在主线程通过view.post执行重试逻辑
                    view.post { retryLoad(context, e, view, this.model, loadComplete) }
                    return true // 拦截本次失败处理
                }
            }

            // 最终失败回调
            loadComplete(false)
            // Non-HEIC failures are reported once and handed back to Glide for its normal failure
            // handling. loadComplete runs at most once per call: true on success, false here, or
            // from the retry's listener.
            return false
        }

        companion object {

            /**
             * Same deferred-retry shape as the other listeners; loadComplete is carried through so
             * the retry can report the final result.
             */
            private fun retryLoad(
                context: Context,
                e: GlideException?,
                view: ImageView,
                model: Any?,
                loadComplete: (Boolean) -> Unit
            ) {
                // The flag from isHeicDecodeError is computed but runAction ignores it, so any
                // failure of a HEIC source is retried.
                runAction(
                    context,
                    isHeicDecodeError(e?.message)
                ) {
                    reloadImage(context, view, model, loadComplete)
                }
            }

            /**
             * The retry loads the converted URL without resolveImageUrl, transformations or
             * placeholders.
             */
            private fun reloadImage(
                context: Context,
                view: ImageView,
                model: Any?,
                loadComplete: (Boolean) -> Unit
            ) {
                // The retry's listener has no model, so it reports through loadComplete and there
                // is no second retry.
                ImageLoaders.withContext(context)
                    .load(convertIfHeic(model))
                    .listener(LoadCompleteListener(null, context, view, loadComplete))
                    .into(view)
            }

        }
    }

    /**
     * 圆角图片加载重试监听器
     */
    class RoundedRetryListener(
        private val model: Any?, // 当前加载资源
        private val context: Context, // 应用上下文
        private val view: ImageView, // 目标图片视图
        private val radius: Int // 圆角半径
    ) : RequestListener<Drawable> {

        /**
         * Nothing to do on success; false lets Glide display the resource.
         */
        override fun onResourceReady(
            resource: Drawable,
            model: Any,
            target: Target<Drawable>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // this.model is the resolved source captured at construction; the model argument Glide
            // passes is not consulted.
            if (isHeicSource(this.model)) {
                // 检查设备是否支持HEIC格式
                if (!isHeicBlocked(context)) {
                    // 在主线程通过view.post执行重试逻辑
                    view.post { retryLoad(context, e, view, this.model, radius) }
                    // Returning true suppresses Glide's own failure handling for this request
                    // while the posted retry is pending.
                    return true // 拦截本次失败处理
                }
            }
            // Non-HEIC failures fall through to Glide's normal failure handling.
            return false
        }

        companion object {
            private fun retryLoad(
                context: Context,
                e: GlideException?,
                view: ImageView,
                model: Any?,
                radius: Int
            ) {
                runAction(
                    context,
                    isHeicDecodeError(e?.message)
                ) {
                    // Runs for any failure text of a HEIC source, since runAction always invokes
                    // its block.
                    reloadImage(context, view, model, radius)
                }
            }

            private fun reloadImage(
                context: Context,
                view: ImageView,
                model: Any?,
                radius: Int
            ) {
                // loadRoundedSimple applies the same RoundedCorners radius but no listener, so a
                // failure of the converted URL is not retried again.
                loadRoundedSimple(
                    context,
                    view,
                    convertIfHeic(model),
                    radius
                )
            }
        }
    }

    /**
     * 普通Bitmap加载重试监听器
     */
    class BitmapRetryListener(
        private val model: Any?, // 当前加载资源
        private val context: Context, // 应用上下文
        private val view: ImageView // 目标图片视图
    ) : RequestListener<Bitmap> {

        /**
         * No work on success; the bitmap is displayed by Glide.
         */
        override fun onResourceReady(
            resource: Bitmap,
            model: Any,
            target: Target<Bitmap>?,
            dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>,
            isFirstResource: Boolean
        ): Boolean {
            // Only a String that isHeicUrl accepts triggers the retry; Uri, File or resource
            // models always fall through to false.
            if (isHeicSource(this.model)) {
                // 检查设备是否支持HEIC格式
                if (!isHeicBlocked(context)) {
                    // 在主线程通过view.post执行重试逻辑
                    view.post { retryLoad(context, e, view, this.model) }
                    // The failure is consumed so the view is not left in an error state before the
                    // retry runs.
                    return true // 拦截本次失败处理
                }
            }
            return false
        }

        companion object {
            private fun retryLoad(
                context: Context,
                e: GlideException?,
                view: ImageView,
                model: Any?
            ) {
                // The reload runs unconditionally once posted, as runAction ignores the
                // decode-error flag.
                runAction(
                    context,
                    isHeicDecodeError(e?.message)
                ) {
                    reloadImage(context, view, model)
                }
            }

            private fun reloadImage(context: Context, imageView: ImageView, model: Any?) {
                // loadBitmap keeps the Bitmap pipeline but adds no listener, ending the chain
                // after this attempt.
                loadBitmap(context, imageView, convertIfHeic(model))
            }
        }
    }

    /**
     * 颜色提取监听器（带重试逻辑）
     */
    class PaletteRetryListener(
        private val model: Any?, // 当前资源模型
        private val context: Context, // 应用上下文
        private val view: ImageView, // 目标视图
        private val paletteAction: (Int) -> Unit // 颜色处理回调
    ) : RequestListener<Bitmap> {

        override fun onResourceReady(
            resource: Bitmap, model: Any, target: Target<Bitmap>?,
            dataSource: DataSource, isFirstResource: Boolean
        ): Boolean {
            // 提取主色调并回调
            val dominantColor = ColorUtils.extractDominantColor(resource, context)
            // The callback runs before Glide sets the bitmap into the view, and only for a decoded
            // resource.
            paletteAction(dominantColor)
            // false lets Glide display the bitmap after the colour has been handed out.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?, model: Any?, target: Target<Bitmap>,
            isFirstResource: Boolean
        ): Boolean {
            // The retry condition depends only on the stored source looking like HEIC.
            if (isHeicSource(this.model)) {
                // 检查设备是否支持HEIC格式
                if (!isHeicBlocked(context)) {
                    // 在主线程通过view.post执行重试逻辑
                    view.post { retryLoad(context, e, view, this.model, paletteAction) }
                    // While the retry is pending, paletteAction has not been called for this
                    // image.
                    return true // 拦截本次失败处理
                }
            }

            return false
        }

        companion object {
            private fun retryLoad(
                context: Context,
                e: GlideException?,
                view: ImageView,
                model: Any?,
                paletteAction: (Int) -> Unit
            ) {
                // The reload runs for any failure message of a HEIC source.
                runAction(
                    context,
                    isHeicDecodeError(e?.message)
                ) { reloadImage(context, view, model, paletteAction) }
            }

            private fun reloadImage(
                context: Context,
                imageView: ImageView,
                model: Any?,
                paletteAction: (Int) -> Unit
            ) {
                // loadPaletteOnly uses PaletteCallbackListener, which never retries, so if the
                // converted URL fails too paletteAction is never called.
                loadPaletteOnly(
                    context,
                    imageView,
                    convertIfHeic(model),
                    paletteAction
                )
            }
        }
    }

    /**
     * 相对布局渐变颜色监听器（带重试）
     */
    class RelativeGradientRetryListener(
        private val model: Any?, // 当前资源模型
        private val context: Context, // 应用上下文
        private val view: ImageView, // 目标视图
        private val reloadContext: Context, // 重试用上下文
        private val layout: ShapeRelativeLayout? // 渐变布局容器
    ) : RequestListener<Bitmap> {

        override fun onResourceReady(
            resource: Bitmap, model: Any, target: Target<Bitmap>?,
            dataSource: DataSource, isFirstResource: Boolean
        ): Boolean {
            // Only OutOfMemoryError is handled; the bitmap is still displayed afterwards because
            // the method returns false in every case.
            try {
                // 提取颜色并设置渐变背景
                val dominantColor = ColorUtils.extractDominantColor(resource, context)
                // Two stops, dominant colour then transparent, along BOTTOM_TO_TOP as a linear
                // gradient; a null layout or a null builder skips the painting through the safe
                // calls.
                layout?.shapeDrawableBuilder?.setSolidGradientColors(
                    dominantColor, Color.TRANSPARENT
                )?.setSolidGradientOrientation(ShapeGradientOrientation.BOTTOM_TO_TOP)
                    ?.setSolidGradientType(GradientDrawable.LINEAR_GRADIENT)
                    ?.intoBackground()
            } catch (error: OutOfMemoryError) {
                // Frees MemoryManager's cache and reports, leaving the layout's previous
                // background in place.
                MemoryManager.clearCache(context)
                CrashReport.postCatchedException(error)
            }
            // The bitmap is displayed whether or not painting the background succeeded.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?, model: Any?, target: Target<Bitmap>,
            isFirstResource: Boolean
        ): Boolean {
            // this.model, not Glide's model argument, decides whether to retry.
            if (isHeicSource(this.model)) {
                // 检查设备是否支持HEIC格式
                if (!isHeicBlocked(context)) {
                    // 在主线程通过view.post执行重试逻辑
                    view.post {
                        // context is used for the checks and runAction, reloadContext to start the
                        // new request; loadWithRelativeGradient passes the same context for both.
                        retryLoad(
                            context,
                            e,
                            reloadContext,
                            view,
                            this.model,
                            layout
                        )
                    }
                    // Consuming the failure keeps Glide from treating this as the final outcome
                    // while the retry is queued.
                    return true // 拦截本次失败处理
                }
            }
            return false
        }

        companion object {
            private fun retryLoad(
                context: Context,
                e: GlideException?,
                reloadContext: Context,
                view: ImageView,
                model: Any?,
                layout: ShapeRelativeLayout?
            ) {
                // Runs the reload for any failure of a HEIC source, since runAction does not check
                // the flag.
                runAction(
                    context,
                    isHeicDecodeError(e?.message)
                ) {
                    // reloadContext is the one that starts the new request.
                    reloadImage(
                        reloadContext, view, model, layout
                    )
                }
            }

            private fun reloadImage(
                context: Context,
                imageView: ImageView,
                model: Any?,
                layout: ShapeRelativeLayout?
            ) {
                // loadRelativeGradient keeps the gradient painting through
                // RelativeGradientListener but has no rewrite or retry.
                loadRelativeGradient(context, imageView, convertIfHeic(model), layout)
            }
        }
    }

    /**
     * 框架布局渐变颜色监听器（带重试）
     */
    class FrameGradientRetryListener(
        private val model: Any?, // 当前资源模型
        private val context: Context, // 应用上下文
        private val view: ImageView, // 目标视图
        private val reloadContext: Context, // 重试用上下文
        private val layout: ShapeFrameLayout? // 渐变布局容器
    ) : RequestListener<Bitmap> {

        override fun onResourceReady(
            resource: Bitmap, model: Any, target: Target<Bitmap>?,
            dataSource: DataSource, isFirstResource: Boolean
        ): Boolean {
            // Colour extraction here uses reloadContext, while the OutOfMemoryError handler uses
            // context; the callers pass the same object for both.
            try {
                // 提取颜色并设置渐变背景
                val dominantColor = ColorUtils.extractDominantColor(resource, reloadContext)
                // Three stops, dominant, dominant, transparent; setting the centre stop to 0.85
                // instead of the middle shifts where the solid dominant colour ends and the fade
                // to transparent begins.
                layout?.shapeDrawableBuilder?.setSolidGradientColors(
                    dominantColor, dominantColor, Color.TRANSPARENT
                )?.setSolidGradientOrientation(ShapeGradientOrientation.BOTTOM_TO_TOP)
                    ?.setSolidGradientCenterY(0.85f)
                    ?.setSolidGradientType(GradientDrawable.LINEAR_GRADIENT)
                    ?.intoBackground()
            } catch (error: OutOfMemoryError) {
                // Clears the cache and reports; the previous background stays and the bitmap is
                // still shown.
                MemoryManager.clearCache(context)
                CrashReport.postCatchedException(error)
            }
            // The cross-fade set in loadWithFrameGradient proceeds because false is returned.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?, model: Any?, target: Target<Bitmap>,
            isFirstResource: Boolean
        ): Boolean {
            // Retries only for a stored HEIC-looking String source.
            if (isHeicSource(this.model)) {
                // 检查设备是否支持HEIC格式
                if (!isHeicBlocked(context)) {
                    // 在主线程通过view.post执行重试逻辑
                    view.post {
                        // The same context value normally arrives as both context and
                        // reloadContext.
                        retryLoad(
                            context,
                            e,
                            reloadContext,
                            view,
                            this.model,
                            layout
                        )
                    }
                    // Returning true skips Glide's failure handling while the retry is pending.
                    return true // 拦截本次失败处理
                }
            }
            return false
        }

        companion object {
            private fun retryLoad(
                context: Context,
                e: GlideException?,
                reloadContext: Context,
                view: ImageView,
                model: Any?,
                layout: ShapeFrameLayout?
            ) {
                // Runs the reload for any failure text, as runAction ignores the decode-error
                // flag.
                runAction(
                    context,
                    isHeicDecodeError(e?.message)
                ) {
                    reloadImage(
                        reloadContext,
                        view, model, layout
                    )
                }
            }

            private fun reloadImage(
                context: Context,
                imageView: ImageView,
                model: Any?,
                layout: ShapeFrameLayout?
            ) {
                // loadFrameGradientFade repeats the cross-fade, caching and gradient of
                // loadWithFrameGradient but uses FrameGradientListener and loads the model as
                // given, so there is no further retry.
                loadFrameGradientFade(context, imageView, convertIfHeic(model), layout)
            }
        }
    }

    /**
     * 渐显式颜色提取监听器（带重试）
     */
    class PaletteFadeRetryListener(
        private val model: Any?, // 当前资源模型
        private val context: Context, // 应用上下文
        private val view: ImageView, // 目标视图
        private val reloadContext: Context, // 重试用上下文
        private val paletteAction: (Int) -> Unit // 颜色处理回调
    ) : RequestListener<Bitmap> {


        /**
         * Colour extraction and the callback run before the cross-fade into the view starts.
         */
        override fun onResourceReady(
            resource: Bitmap, model: Any, target: Target<Bitmap>?,
            dataSource: DataSource, isFirstResource: Boolean
        ): Boolean {
            // Uses context here; reloadContext only serves the retry.
            val dominantColor = ColorUtils.extractDominantColor(resource, context)
            paletteAction(dominantColor)
            // false lets the 1000 ms cross-fade display the bitmap.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?, model: Any?, target: Target<Bitmap>,
            isFirstResource: Boolean
        ): Boolean {
            // Retry depends only on the stored source looking like HEIC.
            if (isHeicSource(this.model)) {
                // 检查设备是否支持HEIC格式
                if (!isHeicBlocked(context)) {
                    // 在主线程通过view.post执行重试逻辑
                    view.post {
                        retryLoad(
                            context,
                            e,
                            reloadContext,
                            view,
                            this.model,
                            paletteAction
                        )
                    }
                    // While the retry is pending paletteAction has not been called for this image.
                    return true // 拦截本次失败处理
                }
            }
            return false
        }

        companion object {
            private fun retryLoad(
                context: Context,
                e: GlideException?,
                reloadContext: Context,
                view: ImageView,
                model: Any?,
                paletteAction: (Int) -> Unit
            ) {
                // The reload runs regardless of the failure message.
                runAction(
                    context,
                    isHeicDecodeError(e?.message)
                ) {
                    reloadImage(reloadContext, view, model, paletteAction)
                }
            }

            private fun reloadImage(
                context: Context,
                imageView: ImageView,
                model: Any?,
                paletteAction: (Int) -> Unit
            ) {
                // loadWithPaletteFadeDirect keeps the cross-fade and caching and reports through
                // PaletteListener, which never retries, so a second failure leaves paletteAction
                // uncalled.
                loadWithPaletteFadeDirect(context, imageView, convertIfHeic(model), paletteAction)
            }
        }
    }

    /**
     * 原始尺寸加载重试监听器
     */
    class OriginalSizeRetryListener(
        private val model: Any?, // 当前资源模型
        private val context: Context, // 应用上下文
        private val view: ImageView // 目标视图
    ) : RequestListener<Bitmap> {

        /**
         * No work on success; the full-size bitmap is displayed by Glide.
         */
        override fun onResourceReady(
            resource: Bitmap, model: Any, target: Target<Bitmap>?,
            dataSource: DataSource, isFirstResource: Boolean
        ): Boolean {
            return false
        }

        override fun onLoadFailed(
            e: GlideException?, model: Any?, target: Target<Bitmap>,
            isFirstResource: Boolean
        ): Boolean {
            // this.model is the source after resolveImageUrl, which on emulators or below API 28
            // is already a JPEG URL and so does not retry.
            if (isHeicSource(this.model)) {
                // 检查设备是否支持HEIC格式
                if (!isHeicBlocked(context)) {
                    // 在主线程通过view.post执行重试逻辑
                    view.post { retryLoad(context, e, view, this.model) }
                    // The failure is consumed while the retry is queued.
                    return true // 拦截本次失败处理
                }
            }
            return false
        }

        companion object {
            private fun retryLoad(
                context: Context,
                e: GlideException?,
                view: ImageView,
                model: Any?
            ) {
                // Reload for any failure of a HEIC source.
                runAction(
                    context,
                    isHeicDecodeError(e?.message)
                ) {
                    reloadImage(context, view, model)
                }
            }

            private fun reloadImage(context: Context, imageView: ImageView, model: Any?) {
                // loadOriginalSizeDirect keeps original-size decoding and its OutOfMemoryError
                // catch but attaches no listener.
                loadOriginalSizeDirect(context, imageView, convertIfHeic(model))
            }
        }
    }

    /**
     * 纯色背景处理监听器（带重试）
     */
    class SolidColorRetryListener(
        private val model: Any?, // 当前资源模型
        private val context: Context, // 应用上下文
        private val view: ImageView, // 目标视图
        private val layout: ShapeRelativeLayout? // 背景容器
    ) : RequestListener<Bitmap> {

        /**
         * The fill is set before the bitmap is displayed.
         */
        override fun onResourceReady(
            resource: Bitmap, model: Any, target: Target<Bitmap>?,
            dataSource: DataSource, isFirstResource: Boolean
        ): Boolean {
            // Only OutOfMemoryError is handled here; false is returned either way.
            try {
                // 提取颜色并设置半透明背景
                val dominantColor = ColorUtils.extractDominantColor(resource, context)
                // setSolidColor gives one flat fill derived through ColorUtils.toTranslucent, not
                // a gradient; a null layout or builder skips it.
                layout?.shapeDrawableBuilder?.setSolidColor(ColorUtils.toTranslucent(dominantColor))
                    ?.intoBackground()
            } catch (error: OutOfMemoryError) {
                // Frees memory and reports; the layout keeps its previous background.
                MemoryManager.clearCache(context)
                CrashReport.postCatchedException(error)
            }
            return false
        }

        override fun onLoadFailed(
            e: GlideException?, model: Any?, target: Target<Bitmap>,
            isFirstResource: Boolean
        ): Boolean {
            // Retry depends only on the stored source being a HEIC-looking String.
            if (isHeicSource(this.model)) {
                // 检查设备是否支持HEIC格式
                if (!isHeicBlocked(context)) {
                    // 在主线程通过view.post执行重试逻辑
                    view.post { retryLoad(context, e, view, this.model, layout) }
                    // Glide's failure handling is skipped while the retry is queued.
                    return true // 拦截本次失败处理
                }
            }
            return false
        }

        companion object {
            private fun retryLoad(
                context: Context,
                e: GlideException?,
                view: ImageView,
                model: Any?,
                layout: ShapeRelativeLayout?
            ) {
                // The reload runs for any failure message.
                runAction(
                    context,
                    isHeicDecodeError(e?.message)
                ) {
                    reloadImage(
                        context,
                        view,
                        model, layout
                    )
                }
            }

            private fun reloadImage(
                context: Context,
                imageView: ImageView,
                model: Any?,
                layout: ShapeRelativeLayout?
            ) {
                // loadSolidColorDirect keeps the caching and uses SolidColorListener, which paints
                // the same fill but has no retry.
                loadSolidColorDirect(context, imageView, convertIfHeic(model), layout)
            }
        }
    }

    /**
     * 圆形图片加载重试监听器
     */
    class CircleListener(
        private val model: Any?, // 当前资源模型
        private val context: Context, // 应用上下文
        private val view: ImageView // 目标视图
    ) : RequestListener<Drawable> {

        /**
         * No work on success.
         */
        override fun onResourceReady(
            resource: Drawable, model: Any,
            target: Target<Drawable>?, dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }

        override fun onLoadFailed(
            e: GlideException?, model: Any?, target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // Only a stored HEIC-looking String leads to a retry.
            if (isHeicSource(this.model)) {
                if (!isHeicBlocked(context)) {
                    // Deferred to the main thread so the new request starts after this failure has
                    // been delivered.
                    view.post { retryLoad(context, e, view, this.model) }
                    // Consumes the failure so Glide does not finish this request as failed.
                    return true
                }
            }
            // Non-HEIC failures go to Glide's normal handling; loadCircleFade set no error
            // drawable.
            return false
        }

        companion object {
            private fun retryLoad(
                context: Context,
                e: GlideException?,
                view: ImageView,
                model: Any?
            ) {
                // Reload for any failure of a HEIC source.
                runAction(
                    context,
                    isHeicDecodeError(e?.message)
                ) {
                    reloadImage(context, view, model)
                }
            }

            private fun reloadImage(context: Context, imageView: ImageView, model: Any?) {
                // loadCircle keeps CenterCrop and CircleCrop but has no listener, so this is the
                // last attempt.
                loadCircle(context, imageView, convertIfHeic(model))
            }
        }
    }

    /**
     * 圆形头像加载重试监听器
     */
    class AvatarRetryListener(
        private val model: Any?, // 当前资源模型
        private val context: Context, // 应用上下文
        private val view: ImageView // 目标视图
    ) : RequestListener<Drawable> {

        /**
         * No work on success; the circular avatar is shown.
         */
        override fun onResourceReady(
            resource: Drawable, model: Any,
            target: Target<Drawable>?, dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }

        override fun onLoadFailed(
            e: GlideException?, model: Any?, target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // Only a stored HEIC-looking String leads to a retry.
            if (isHeicSource(this.model)) {
                if (!isHeicBlocked(context)) {
                    // Deferred so the replacement request starts after this failure has been
                    // delivered.
                    view.post { retryLoad(context, e, view, this.model) }
                    // Returning true keeps the avatar error drawable from showing now; the retry
                    // shows its own placeholder meanwhile.
                    return true
                }
            }
            // Glide then shows the avatar error drawable set in loadAvatar.
            return false
        }

        companion object {
            private fun retryLoad(
                context: Context,
                e: GlideException?,
                view: ImageView,
                model: Any?
            ) {
                // Reload for any failure text.
                runAction(
                    context,
                    isHeicDecodeError(e?.message)
                ) {
                    reloadImage(context, view, model)
                }
            }

            private fun reloadImage(context: Context, imageView: ImageView, model: Any?) {
                // loadAvatarPlaceholder keeps the avatar placeholder and error drawable, so a
                // failure of the converted URL ends on that drawable.
                loadAvatarPlaceholder(context, imageView, convertIfHeic(model))
            }
        }
    }

    /**
     * 简单圆角加载重试监听器
     */
    class RoundedSafeRetryListener(
        private val model: Any?, // 当前资源模型
        private val context: Context, // 应用上下文
        private val view: ImageView, // 目标视图
        private val radius: Int // 圆角半径
    ) : RequestListener<Drawable> {

        /**
         * No work on success.
         */
        override fun onResourceReady(
            resource: Drawable, model: Any,
            target: Target<Drawable>?, dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }

        override fun onLoadFailed(
            e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean
        ): Boolean {
            // Only a stored HEIC-looking String leads to a retry.
            if (isHeicSource(this.model)) {
                // 检查设备是否支持HEIC格式
                if (!isHeicBlocked(context)) {
                    // 在主线程通过view.post执行重试逻辑
                    view.post { retryLoad(context, e, view, this.model, radius) }
                    // Returning true keeps the error drawable from showing before the retry runs.
                    return true // 拦截本次失败处理
                }
            }
            // Glide then shows the error drawable set in loadRoundedWithRetry.
            return false
        }

        companion object {
            private fun retryLoad(
                context: Context,
                e: GlideException?,
                view: ImageView,
                model: Any?,
                radius: Int
            ) {
                // Reload for any failure message.
                runAction(
                    context,
                    isHeicDecodeError(e?.message)
                ) {
                    reloadImage(context, view, model, radius)
                }
            }

            private fun reloadImage(
                context: Context,
                imageView: ImageView,
                model: Any?,
                radius: Int
            ) {
                // loadRoundedSafe repeats the crop, radius and drawables inside its own try block
                // but attaches no listener.
                loadRoundedSafe(context, imageView, convertIfHeic(model), radius)
            }
        }
    }

    /**
     * 带尺寸覆盖的加载重试监听器
     */
    class OverrideRetryListener(
        private val model: Any?, // 当前资源模型
        private val context: Context, // 应用上下文
        private val view: ImageView // 目标视图
    ) : RequestListener<Drawable> {

        /**
         * No work on success.
         */
        override fun onResourceReady(
            resource: Drawable, model: Any,
            target: Target<Drawable>?, dataSource: DataSource,
            isFirstResource: Boolean
        ): Boolean {
            return false
        }

        override fun onLoadFailed(
            e: GlideException?, model: Any?, target: Target<Drawable>,
            isFirstResource: Boolean
        ): Boolean {
            // Only a stored HEIC-looking String leads to a retry.
            if (isHeicSource(this.model)) {
                if (!isHeicBlocked(context)) {
                    // Deferred so the new request starts after this failure has been delivered.
                    view.post { retryLoad(context, e, view, this.model) }
                    // Consumes the failure while the retry is queued.
                    return true
                }
            }
            // Non-HEIC failures go to Glide's normal handling.
            return false
        }

        companion object {
            private fun retryLoad(
                context: Context,
                e: GlideException?,
                view: ImageView,
                model: Any?
            ) {
                // Reload for any failure message.
                runAction(
                    context,
                    isHeicDecodeError(e?.message)
                ) {
                    reloadImage(context, view, model)
                }
            }

            private fun reloadImage(context: Context, imageView: ImageView, model: Any?) {
                // loadOverride keeps original-size decoding and full caching but has no listener.
                loadOverride(context, imageView, convertIfHeic(model))
            }
        }
    }

    // -------------------- 加载方法 --------------------
    /**
     * 普通图片加载（无处理）
     */
    fun loadImage(context: Context?, imageView: ImageView?, model: Any?) {
        // Plain load with Glide's defaults: no rewrite, transformation or listener.
        if (context == null || imageView == null) return
        // The model is passed as given, so a HEIC URL here is requested unchanged.
        ImageLoaders.withContext(context).load(model).into(imageView)
    }

    /**
     * 简单圆角图片加载（无HEIC处理）
     */
    fun loadRoundedSimple(
        context: Context?, imageView: ImageView?, model: Any?, radius: Int
    ) {
        // Terminal step for RoundedRetryListener; a radius of 0 or below makes RoundedCorners
        // throw to the caller.
        if (context == null || imageView == null) return
        // RoundedCorners only, no crop, matching loadRoundedWithListener.
        ImageLoaders.withContext(context).load(model)
            .transform(RoundedCorners(radius)).into(imageView)
    }

    /**
     * 加载Bitmap图片（无处理）
     */
    fun loadBitmap(context: Context?, imageView: ImageView?, model: Any?) {
        // Terminal step for BitmapRetryListener; the Bitmap pipeline is kept but there is no
        // listener.
        if (context == null || imageView == null) return
        ImageLoaders.withContext(context).asBitmap().load(model).into(imageView)
    }

    /**
     * 纯色背景加载（无HEIC处理）
     */
    fun loadSolidColorDirect(
        context: Context?, imageView: ImageView?,
        model: Any?, relativeLayout: ShapeRelativeLayout?
    ) {
        // Terminal step for SolidColorRetryListener, so it keeps the same caching options as
        // loadSolidColorFade.
        if (context == null || imageView == null) return
        // SolidColorListener paints the fill but never retries.
        ImageLoaders.withContext(context).asBitmap().load(model)
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .listener(SolidColorListener(context, relativeLayout)).into(imageView)
    }

    /**
     * 带尺寸覆盖的加载（无HEIC处理）
     */
    fun loadOverride(context: Context?, imageView: ImageView?, model: Any?) {
        // Terminal step for OverrideRetryListener with the same cache and size options as
        // loadOverrideFade.
        if (context == null || imageView == null) return
        ImageLoaders.withContext(context).load(model)
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).into(imageView)
    }

    /**
     * 颜色提取渐显加载（无HEIC处理）
     */
    fun loadWithPaletteFadeDirect(
        context: Context?, imageView: ImageView?,
        model: Any?, paletteAction: (Int) -> Unit
    ) {
        // Terminal step for PaletteFadeRetryListener; it keeps the 1000 ms cross-fade and full
        // caching.
        if (context == null || imageView == null) return
        // PaletteListener calls paletteAction on success and does nothing on failure.
        ImageLoaders.withContext(context).asBitmap().load(model)
            .transition(BitmapTransitionOptions.withCrossFade(1000))
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .listener(PaletteListener(context, paletteAction)).into(imageView)
    }

    // -------------------- 工具方法 --------------------
    /**
     * 执行重试动作（直接调用，不检查失败类型）
     */
    private fun runAction(context: Context, isHeicFailure: Boolean, action: () -> Unit) {
        // Neither context nor isHeicFailure is read, so every caller's reload runs as soon as its
        // posted block executes.
        action()
    }

    /**
     * 记录HEIC加载失败
     */
    fun recordHeicFailure(context: Context) {
        // The store is opened before the blocked check, although the early return below does not
        // use it.
        val sp = SPUtils.getInstance(context, CONFIG_PREFS_NAME)
        // Once HEIC is marked blocked, further failures are not counted.
        if (isHeicBlocked(context)) return

        // A missing key yields 0, so the first call stores 1; the cast through Number accepts an
        // Int or a Long from the store.
        val failureCount = (sp.get(HEIC_FAILURE_COUNT_KEY, 0) as Number).toInt() + 1
        if (failureCount >= MAX_HEIC_FAILURES) {
            // The flag is written to the store and to the in-memory field together, then the
            // counter is removed.
            sp.put(HEIC_UNSUPPORTED_KEY, true)
            heicUnsupported = true
            sp.remove(HEIC_FAILURE_COUNT_KEY)
        } else {
            // Below the threshold only the incremented count is persisted.
            sp.put(HEIC_FAILURE_COUNT_KEY, failureCount)
        }
    }

    /**
     * 是否HEIC解码错误
     */
    private fun isHeicDecodeError(string: String?): Boolean {
        // All three fragments must appear in the same message; a null message gives false through
        // the == true comparison, and the later contains calls are reached only for a non-null
        // string.
        return string?.contains(
            "RuntimeException"
        ) == true && string.contains(
            "setDataSource failed: status = 0x80000000"
        ) && string.contains(
            "setDataSourceCallback failed: status = 0x80000000"
        )
    }

    /**
     * 如果是HEIC源则转换为JPEG地址
     */
    fun convertIfHeic(source: Any?): Any? {
        // Only a String that isHeicUrl accepts is rewritten; any other model, including Uri or
        // File objects, is returned as it is.
        return if (isHeicSource(source)) {
            val sourceString = source?.toString() ?: ""
            // toJpegUrl works on the exact string, so its case-sensitive checks may not match a
            // URL that isHeicUrl accepted only after lowercasing.
            toJpegUrl(sourceString)
        } else {
            source
        }
    }

    /**
     * 转换为JPEG格式URL
     */
    fun toJpegUrl(url: String): String {
        // Rules are tried in order and only the first match applies; matching is case-sensitive.
        // Example: a/style/w1080heic becomes a/style/w1080.
        return if (url.contains("image/format,heic")) {
            // Swaps the format value inside an existing processing parameter, leaving the rest of
            // the URL untouched.
            url.replace("image/format,heic", "image/format,jpg")
        } else if (url.contains("style/w1080heic")) {
            url.replace("style/w1080heic", "style/w1080")
        } else if (url.contains("style/w360heic")) {
            // Same as the w1080 rule, for the w360 style.
            url.replace("style/w360heic", "style/w360")
        } else if (url.contains("style/w") && url.contains("heic")) {
            // Removes every occurrence of heic in the whole URL, not only in the style segment;
            // for example style/w720heic becomes style/w720.
            url.replace(
                "heic", ""
            )
        } else {
            // Any other URL gets a JPEG format parameter. Example: a/b.heic becomes
            // a/b.heic?x-oss-process=image/format,jpg, and a/b.heic?t=1 gets the parameter after
            // an ampersand instead.
            if (url.contains("?")) {
                "$url&x-oss-process=image/format,jpg"
            } else {
                "$url?x-oss-process=image/format,jpg"
            }
        }
    }

    /**
     * 判断是否为HEIC格式源
     */
    fun isHeicSource(source: Any?): Boolean {
        // Only String models qualify, so a Uri pointing at a HEIC file is never rewritten or
        // retried.
        return source is String && isHeicUrl(source)
    }

    /**
     * 判断是否为HEIC格式URL
     */
    fun isHeicUrl(url: String): Boolean {
        // Locale.ROOT keeps the lowercase conversion independent of the device locale, so the
        // match does not change with, for example, Turkish dotted and dotless i rules.
        val lower = url.lowercase(Locale.ROOT)
        // && binds tighter than ||, so the last clause needs both style/w and heic anywhere in the
        // URL. Example: p.jpg?style/w720heic matches, and so does a/b.HEIC because of the
        // lowercasing.
        return lower.endsWith(".heic") || lower.contains(
            ".heic?"
        ) || lower.endsWith(
            ".heif"
        ) || lower.contains(
            ".heif?"
        ) || lower.contains(
            "image/format,heic"
        ) || lower.contains(
            "style/w1080heic"
        ) || lower.endsWith(
            "w1080heic"
        ) || lower.contains(
            "style/w360heic"
        ) || lower.endsWith(
            "w360heic"
        ) || lower.contains(
            "style/w"
        ) && lower.contains(
            "heic"
        )
    }

    /**
     * 解析图片URL（处理HEIC格式）
     */
    fun resolveImageUrl(context: Context?, model: Any?): Any? {
        // Rewrites only a HEIC String, and only when HEIC is marked blocked for a non-null
        // context, the device looks like an emulator, or the API level is below 28; on a real API
        // 28+ device the HEIC URL is requested unchanged and failures go to the retry listeners.
        return if (model is String && isHeicUrl(model) && ((context != null && isHeicBlocked(
                context
            )) || isEmulator() || !isApi28OrLater())
        ) {
            // Example: on an API 26 device a/style/w360heic is loaded as a/style/w360.
            toJpegUrl(model)
        } else {
            model
        }
    }

    /**
     * 解析图片URL（无Context版本）
     */
    fun resolveImageUrlNoContext(model: Any?): Any? {
        // Same decision as resolveImageUrl without the stored flag, so only the emulator check and
        // API level matter.
        return if (model is String && isHeicUrl(model) && (isEmulator() || !isApi28OrLater())) {
            toJpegUrl(model)
        } else {
            model
        }
    }

    /**
     * 是否模拟器环境
     */
    fun isEmulator(): Boolean {
        // Any single matching build property is enough, except the first clause, which needs both
        // BRAND and DEVICE to start with generic; the PRODUCT check for sdk matches any product
        // name containing that substring.
        return Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") || Build.FINGERPRINT.startsWith(
            "generic"
        ) || Build.FINGERPRINT.startsWith("unknown") || Build.HARDWARE.contains(
            "goldfish"
        ) || Build.HARDWARE.contains("ranchu") || Build.MODEL.contains(
            "google_sdk"
        ) || Build.MODEL.contains("Emulator") || Build.MODEL.contains(
            "Android SDK built for x86"
        ) || Build.MANUFACTURER.contains(
            "Genymotion"
        ) || Build.PRODUCT.contains(
            "sdk_google"
        ) || Build.PRODUCT.contains("google_sdk") || Build.PRODUCT.contains(
            "sdk"
        ) || Build.PRODUCT.contains("sdk_x86") || Build.PRODUCT.contains(
            "vbox86p"
        ) || Build.PRODUCT.contains("emulator") || Build.PRODUCT.contains(
            "simulator"
        )
    }

    /**
     * 是否已标记HEIC不支持（固定返回false）
     */
    private fun isHeicBlocked(context: Context): Boolean {
        // The context is not read; with this result, every listener's retry condition reduces to
        // isHeicSource, and resolveImageUrl depends only on the emulator check and API level.
        return false
    }

    /**
     * 是否Android 9.0+
     */
    fun isApi28OrLater(): Boolean {
        // Below API 28 every HEIC URL passed through either resolver is rewritten before loading.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
    }

    // -------------------- 颜色/渐变监听器 --------------------
    /**
     * 颜色提取监听器
     */
    class PaletteListener(
        private val context: Context,
        private val paletteAction: (Int) -> Unit
    ) : RequestListener<Bitmap> {

        /**
         * Used only by loadWithPaletteFadeDirect; it extracts the colour and reports it before the
         * bitmap is displayed.
         */
        override fun onResourceReady(
            resource: Bitmap, model: Any, target: Target<Bitmap>?,
            dataSource: DataSource, isFirstResource: Boolean
        ): Boolean {
            // Extraction runs on the decoded bitmap Glide delivers, after any transformation of
            // the request.
            val dominantColor = ColorUtils.extractDominantColor(resource, context)
            paletteAction(dominantColor)
            return false
        }

        override fun onLoadFailed(
            e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean
        ): Boolean {
            // Failures are left entirely to Glide; paletteAction is not called.
            return false
        }
    }

    /**
     * 颜色提取回调监听器
     */
    class PaletteCallbackListener(
        private val context: Context,
        private val paletteAction: (Int) -> Unit
    ) : RequestListener<Bitmap> {

        /**
         * Same behaviour as PaletteListener; used by loadPaletteOnly, the terminal reload of
         * PaletteRetryListener.
         */
        override fun onResourceReady(
            resource: Bitmap, model: Any, target: Target<Bitmap>?,
            dataSource: DataSource, isFirstResource: Boolean
        ): Boolean {
            // The colour comes from the decoded resource before it reaches the view.
            val dominantColor = ColorUtils.extractDominantColor(resource, context)
            paletteAction(dominantColor)
            return false
        }

        override fun onLoadFailed(
            e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean
        ): Boolean {
            // No callback on failure, so callers of loadPaletteOnly get no colour when the load
            // fails.
            return false
        }
    }

    /**
     * 相对布局渐变颜色监听器
     */
    class RelativeGradientListener(
        private val context: Context,
        private val layout: ShapeRelativeLayout?
    ) : RequestListener<Bitmap> {

        /**
         * Same painting as RelativeGradientRetryListener without the retry; used by
         * loadRelativeGradient.
         */
        override fun onResourceReady(
            resource: Bitmap, model: Any, target: Target<Bitmap>?,
            dataSource: DataSource, isFirstResource: Boolean
        ): Boolean {
            try {
                // Uses the listener's single context for extraction and for the memory handler.
                val dominantColor = ColorUtils.extractDominantColor(resource, context)
                // Dominant colour to transparent along BOTTOM_TO_TOP; null layout or builder skips
                // painting.
                layout?.shapeDrawableBuilder?.setSolidGradientColors(
                    dominantColor, Color.TRANSPARENT
                )?.setSolidGradientOrientation(ShapeGradientOrientation.BOTTOM_TO_TOP)
                    ?.setSolidGradientType(GradientDrawable.LINEAR_GRADIENT)
                    ?.intoBackground()
            } catch (error: OutOfMemoryError) {
                // Frees memory and reports; the layout keeps its previous background.
                MemoryManager.clearCache(context)
                CrashReport.postCatchedException(error)
            }
            // The bitmap is displayed whether or not the background was painted.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean
        ): Boolean {
            // Failures go to Glide's normal handling with no retry.
            return false
        }
    }

    /**
     * 框架布局渐变颜色监听器
     */
    class FrameGradientListener(
        private val context: Context,
        private val layout: ShapeFrameLayout?,
        private val reloadContext: Context
    ) : RequestListener<Bitmap> {

        /**
         * Same three-stop gradient as FrameGradientRetryListener without the retry; used by
         * loadFrameGradientFade.
         */
        override fun onResourceReady(
            resource: Bitmap, model: Any, target: Target<Bitmap>?,
            dataSource: DataSource, isFirstResource: Boolean
        ): Boolean {
            try {
                // Unlike FrameGradientRetryListener, extraction uses context and the memory
                // handler uses reloadContext; loadFrameGradientFade passes the same object for
                // both.
                val dominantColor = ColorUtils.extractDominantColor(resource, context)
                // Two dominant stops then transparent, with the centre stop at 0.85 along
                // BOTTOM_TO_TOP.
                layout?.shapeDrawableBuilder?.setSolidGradientColors(
                    dominantColor, dominantColor, Color.TRANSPARENT
                )?.setSolidGradientOrientation(ShapeGradientOrientation.BOTTOM_TO_TOP)
                    ?.setSolidGradientCenterY(0.85f)
                    ?.setSolidGradientType(GradientDrawable.LINEAR_GRADIENT)
                    ?.intoBackground()
            } catch (error: OutOfMemoryError) {
                // Frees memory with reloadContext and reports.
                MemoryManager.clearCache(reloadContext)
                CrashReport.postCatchedException(error)
            }
            // The cross-fade set by the caller proceeds because false is returned.
            return false
        }

        override fun onLoadFailed(
            e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean
        ): Boolean {
            // Failures go to Glide's normal handling with no retry.
            return false
        }
    }

    /**
     * 纯色背景处理监听器
     */
    class SolidColorListener(
        private val context: Context,
        private val layout: ShapeRelativeLayout?
    ) : RequestListener<Bitmap> {

        /**
         * Same flat translucent fill as SolidColorRetryListener without the retry; used by
         * loadSolidColorDirect.
         */
        override fun onResourceReady(
            resource: Bitmap, model: Any, target: Target<Bitmap>?,
            dataSource: DataSource, isFirstResource: Boolean
        ): Boolean {
            try {
                // Extraction reads the decoded bitmap before it is displayed.
                val dominantColor = ColorUtils.extractDominantColor(resource, context)
                // A null layout or builder skips the fill through the safe calls.
                layout?.shapeDrawableBuilder?.setSolidColor(ColorUtils.toTranslucent(dominantColor))
                    ?.intoBackground()
            } catch (error: OutOfMemoryError) {
                // Frees memory and reports; the layout keeps its previous background.
                MemoryManager.clearCache(context)
                CrashReport.postCatchedException(error)
            }
            return false
        }

        override fun onLoadFailed(
            e: GlideException?, model: Any?, target: Target<Bitmap>,
            isFirstResource: Boolean
        ): Boolean {
            // Failures go to Glide's normal handling; the layout background is left unchanged.
            return false
        }
    }
}
