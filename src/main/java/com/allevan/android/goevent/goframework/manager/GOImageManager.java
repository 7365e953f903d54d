package com.allevan.android.goevent.goframework.manager;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.StateSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.google.zxing.Dimension;
import com.allevan.android.goevent.gcframework.ImageCache;
import com.allevan.android.goevent.gcframework.drawable.AutoColorDrawable;
import com.allevan.android.goevent.gcframework.drawable.AutoDarkenDrawable;
import com.allevan.android.goevent.goframework.util.GOFileUtils;
import com.allevan.android.goevent.goframework.util.GOUtils;
import com.allevan.android.goevent.goframework.util.GOWebServiceUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Singleton that resolves event images by name, trying downloaded files, then app resources, then
 * design files or the network, and loads them through Glide. Call from the main thread, since
 * instance creation is not synchronized.
 */
public class GOImageManager implements GOManager {

	//////////////////////
	// ENUMS /////////////
	//////////////////////


	public enum PhotoType {
		/**
		 * The prefix starts every generated photo name, so changing it changes which files and
		 * resources are found.
		 */
		THUMBNAIL("th"), DETAIL_VIEW("dt"), DISCOVER("ds");
		
		private final String prefix;
		
		private PhotoType(String p){
			this.prefix = p;
		}
		
		public String prefix(){
			return this.prefix;
		}
	}
	

	public enum PhotoNumber {
		/**
		 * PHOTO_1 adds nothing to the name, so the first photo's name has no number suffix.
		 */
		PHOTO_1(""), PHOTO_2("_2");

		private String suffix;

		PhotoNumber(String string) {
			this.suffix = string;
		}

		public String getSuffix() {
			return this.suffix;
		}

		/**
		 * Returns null when no constant has that suffix. A null suffix throws NullPointerException
		 * because equals is called on the constant's string.
		 */
		public static PhotoNumber getBySuffix(String suffix) {
			for (PhotoNumber p : values()) {
				if (p.suffix.equals(suffix)) {
					return p;
				}
			}
			return null;
		}
	}


	/** Pattern to detect a recognized image */
	private static Pattern imagePattern = Pattern.compile("(.*)\\.(jpg|jpeg|png|gif)");
	
	private Context context;
	
	/**
	 * Map containing all downloaded image paths
	 */
	private HashMap<String, String> imagePaths;

	/**
	 * Map containing all Design image paths
	 */
	private HashMap<String, String> designPaths;

	/** Bitmap options to load image when android scaling is disabled */
	private BitmapFactory.Options decodeOptions;

	/** Density scale */
	private int densityScale;

	/**
	 * Built once from the first context passed to from(). Later calls ignore their argument, and
	 * flush() re-reads the folders in place.
	 */
	static private GOImageManager instance;


	/**
	 * Get an instance of {@link GOImageManager}, creating one if necessary.
	 * 
	 * @param context
	 *            The current context
	 * @return An instance of {@link GOImageManager}
	 */
	public static GOImageManager from(Context context) {
		if (instance == null) {
			instance = new GOImageManager(context);
		}
		return instance;
	}

	private GOImageManager(Context context) {
		init(context);
	}
	
	private void init(Context context) {
		// The application context is kept so the singleton does not hold on to an Activity. The
		// fallback covers contexts that return no application context.
		this.context = context.getApplicationContext();
		if (this.context == null) {
			this.context = context;
		}

		this.decodeOptions = new BitmapFactory.Options();
		// Design bitmaps are treated as 320 dpi assets and scaled to the screen. For example, with
		// density 1.5 the target is 240, so a 300 px image decodes to 225 px.
		this.decodeOptions.inDensity = DisplayMetrics.DENSITY_XHIGH;
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		this.decodeOptions.inTargetDensity = (int) (DisplayMetrics.DENSITY_DEFAULT * metrics.density);
		this.decodeOptions.inScaled = true;

		DisplayMetrics objDisplayMetrics = this.context.getResources().getDisplayMetrics();
		// The ratio is densityDpi over scaledDensity, and scaledDensity includes the user's font
		// scale. With 480 dpi, density 3 and font scale 1, this gives 160, which rounds to 242
		// after division by 0.66.
		float devScalefactor  = this.context.getResources().getDisplayMetrics().densityDpi / objDisplayMetrics.scaledDensity ;
		this.densityScale = Math.round(devScalefactor / 0.66F);

		// Both maps are snapshots of the folders at init time. Files added later are found only
		// after flush().
		imagePaths = loadPaths(new File(GOFileUtils.getImagesPath(context)));
		designPaths = loadPaths(new File(GOFileUtils.getDesignPath(context)));
	}
	
	/**
	 * Load the path of files in a directory
	 * @param imagesFolder the folder to get file path in 
	 * @return a Hashmap (file name, absolute file path)
	 */
	private HashMap<String, String> loadPaths(File imagesFolder) {
		HashMap<String, String> result = new HashMap<String, String>();

		// A missing folder, or a path that is a plain file, gives an empty map, so every lookup
		// falls through to resources.
		if (!imagesFolder.exists() || !imagesFolder.isDirectory()) {
			return result;
		}
		// listFiles() returns null if the folder cannot be read, and the loop would then throw
		// NullPointerException outside the try.
		for (File file : imagesFolder.listFiles()) {
			try {
				// find() on the greedy pattern keeps everything before the last matching
				// extension. For "a.b.png" the key is "a.b", the extension match is
				// case-sensitive, and a later file with the same key replaces an earlier one.
				Matcher matcher = imagePattern.matcher(file.getName());
				if (matcher.find()) {
					result.put(matcher.group(1), file.getAbsolutePath());
				}
			} catch (Exception e) {
			}
		}

		return result;
	}

	/**
	 * Create the image name based on gomanager rules
	 * @param photoType the {@link PhotoType} to prefix the picture
	 * @param type the table type
	 * @param uid uid the unique id of the object
	 * @param photoNumber the {@link PhotoNumber} to add to image name
	 * @param filename filename to add
	 * @return the image full name
	 */
	public String getGomanagerPhotoName(PhotoType photoType, int type, int uid, PhotoNumber photoNumber, String filename) {
		// Builds "<prefix>_<typeName>_<uid><suffix>_<filename>". For example, THUMBNAIL, uid 12,
		// PHOTO_2 and "x" give "th_<typeName>_12_2_x". Locale.US keeps the digits ASCII whatever
		// the device locale.
		return String.format(Locale.US, "%s_%s_%d%s_%s", photoType.prefix(), GOUtils.getNameForType(type), uid, photoNumber.getSuffix(), filename);
	}

	/**
	 * Get a local image / design .png
	 * @param photoType
	 * @param type
	 * @param uid
	 * @param filename
	 * @param photoNumber
	 * @param defaultImage
	 * @return
	 */
	public Bitmap getLocalImage(PhotoType photoType, int type, int uid, String filename, PhotoNumber photoNumber, String defaultImage) {
		String photoName = getGomanagerPhotoName(photoType, type, uid, photoNumber, filename);
		String photoPath = imagePaths.get(photoName);
		if (photoPath == null) {
			int photoId = GOResourceManager.from(context).getIdentifier(photoName);
			if (photoId > 0) {
				return BitmapFactory.decodeResource(context.getResources(), photoId);
			} else if (defaultImage != null) {
				return getDesignBitmap(defaultImage);
			} else {
				return null;
			}
		} else {
			return BitmapFactory.decodeFile(photoPath);
		}
	}

	/**
	 * Set the Discover Image into an {@link ImageView}
	 * @param imageView
	 * @param type
	 * @param uid
	 * @param filename
	 */
	public void setDiscoverImage(ImageView imageView, int type, int uid, String filename) {
		loadImageInternal(imageView, PhotoType.DISCOVER, type, uid, filename, PhotoNumber.PHOTO_1, "default_ds", true);
	}

	/**
	 * Set the Detail View Image into an {@link ImageView}
	 * @param imageView
	 * @param type
	 * @param uid
	 * @param filename
	 */
	public void setDetailViewImage(ImageView imageView, int type, int uid, String filename) {
		loadImageInternal(imageView, PhotoType.DETAIL_VIEW, type, uid, filename, PhotoNumber.PHOTO_1, "default_dt", true);
	}

	/**
	 * Set the Thumbnail Image into an {@link ImageView}
	 * @param imageView
	 * @param type
	 * @param uid
	 * @param filename
	 */
	public void setThumbnailImage(ImageView imageView, int type, int uid, String filename) {
		loadImageInternal(imageView, PhotoType.THUMBNAIL, type, uid, filename, PhotoNumber.PHOTO_1, "default_th", false);
	}

	/**
	 * Load an image into an {@link ImageView} from the downloaded images or the resources, or with the default image if empty.
	 * If no local image exists and {@code withFallback} is set, the image is loaded from the network using the default image as fallback.
	 *
	 */
	private void loadImageInternal(ImageView imageView, PhotoType photoType, int type, int uid, String filename, PhotoNumber photoNumber, String defaultImage, boolean withFallback) {
		Context context = imageView.getContext();
		if (TextUtils.isEmpty(filename)) {
			if (designPaths.containsKey(defaultImage)) {
				loadObject(context, new File(designPaths.get(defaultImage)), imageView);
			} else {
				loadObject(context, GOResourceManager.from(context).getIdentifier(defaultImage), imageView);
			}
		} else {
			String photoName = getGomanagerPhotoName(photoType, type, uid, photoNumber, filename);
			String photoPath = imagePaths.get(photoName);
			if (photoPath == null) {
				int photoId = GOResourceManager.from(context).getIdentifier(photoName);
				if (photoId > 0) {
					loadObject(context, photoId, imageView);
				} else if (withFallback) {
					// The remote URL is built from the photo name. If the network load fails, the
					// listener shows the design default instead of Glide's error state.
					loadObjectWithFallback(context, String.format(Locale.US, GOWebServiceUtils.S3_IMAGE_SCHEDULE, photoName), imageView, getDesignDrawable(defaultImage));
				} else {
					if (designPaths.containsKey(defaultImage)) {
						loadObject(context, new File(designPaths.get(defaultImage)), imageView);
					} else {
						loadObject(context, GOResourceManager.from(context).getIdentifier(defaultImage), imageView);
					}
				}
			} else {
				// The "file:" scheme makes Glide treat the path as a local file URI rather than as
				// a resource or remote URL.
				loadObject(context, String.format(Locale.US, "file:%s", photoPath), imageView);
			}
		}
	}

	///////////////////////////////////
	////////// Platform Support ///////
	///////////////////////////////////

	/**
	 * add a transform to image
	 * @param url picture url
	 * @param imageView Android ui element to show the pic
	 * @param transform transform to apply to pic
	 */
	public void setImageWithTransform(String url, ImageView imageView, final Transformation transform) {
		loadWithDimension(url, imageView, transform, null , null);
	}

	/**
	 * Add a SimpleTarget instead of imageview
	 * @param url    : String picture url
	 * @param target : SimpleTarget<Bitmap> object
	 */
	public void setImageWithTarget(String url, final SimpleTarget<Bitmap> target) {
		loadWithDimension(url, null, null, target, null);
	}


	/**
	 * add dimension to picture
	 * @param url picture url
	 * @param imageView Android ui element to show the pic
	 * @param width pic width
	 * @param height pic height
	 */
	public void setImageWithDimensions(String url, ImageView imageView, int width, int height) {
		loadWithDimension(url, imageView, null , null , new Dimension(width , height));
	}

	/**
	 * Set picture placeholder
	 * @param url picture url
	 * @param imageView Android ui element to show the pic
	 * @param placeholderName place holder picture url
	 */
	public void setImageWithPlaceHolder(String url, ImageView imageView, String placeholderName) {
		loadWithPlaceholder(url, imageView, null, null, GOResourceManager.from(context).getIdentifier(placeholderName));
	}

	/**
	 * Set picture placeholder
	 * @param url picture url
	 * @param imageView Android ui element to show the pic
	 * @param placeholderName place holder picture url
	 * @param errorName error picture url
	 */
	public void setImageWithPlaceHolderAndError(String url, ImageView imageView, String placeholderName, String errorName) {
		loadWithPlaceholderAndError(url, imageView, null, null, GOResourceManager.from(context).getIdentifier(placeholderName), (GOResourceManager.from(context).getIdentifier(errorName)));
	}

	/**
	 * set picture with transform and placeholder
	 * @param url picture url
	 * @param target target picture to apply image with params
	 * @param transform transform to apply to pic
	 * @param placeholderName place holder picture url
	 */
	public void setImageWithParams(String url, Transformation transform, SimpleTarget<Bitmap> target, int placeholderName) {
		loadWithPlaceholder(url, null, transform , target, placeholderName);
	}

	/**
	 * set picture with transform and placeholder
	 * @param url picture url
	 * @param imageView imageview to apply image with params
	 * @param transform transform to apply to pic
	 * @param placeholderName place holder picture url
	 */
	public void setImageWithParams(String url, ImageView imageView, Transformation transform, int placeholderName) {

		loadWithPlaceholder(url, imageView, transform , null, placeholderName);
	}

	/**
	 * load picture with placeholder and error fallback end {@link RequestOptions} with {@link #loadWithOptions(String, ImageView, Transformation, SimpleTarget, RequestOptions) }
	 * @param url picture url
	 * @param errorHolder pic fallback on error
	 * @param imageView Android ui element to show the pic
	 * @param transform transform to apply to pic
	 * @param target SimpleTarget
	 * @param placeholderName placeholder pic
	 */
	private void loadWithPlaceholderAndError(String url, @Nullable ImageView imageView, final @Nullable Transformation<Bitmap> transform, @Nullable SimpleTarget<Bitmap> target, int placeholderName , int errorHolder) {
		RequestOptions requestOptions = new RequestOptions().placeholder(placeholderName).error(errorHolder);
		loadWithOptions(url, imageView, transform, target, requestOptions);
	}

	/**
	 * load picture with placeholder fallback using {@link RequestOptions} with {@link #loadWithOptions(String, ImageView, Transformation, SimpleTarget, RequestOptions) }
	 * @param url picture url
	 * @param imageView Android ui element to show the pic
	 * @param transform transform to apply to pic
	 * @param target SimpleTarget
	 * @param placeholderName placeholder pic
	 */
	private void loadWithPlaceholder(String url, @Nullable ImageView imageView, final @Nullable Transformation<Bitmap> transform, @Nullable SimpleTarget<Bitmap> target, int placeholderName) {
		RequestOptions requestOptions = new RequestOptions().placeholder(placeholderName);
		loadWithOptions(url, imageView, transform, target, requestOptions);
	}

	/**
	 * create {@link RequestBuilder} using {@link Glide} lib to apply {@code url} with {@code requestOptions}.
	 * then called {@link #applyTransform(RequestOptions, Transformation)} to apply transformation to RequestOptions
	 * and called {@link #intoTarget(ImageView, SimpleTarget, RequestBuilder)} to apply the picture.
	 * @param url picture url
	 * @param imageView Android ui element to show the pic
	 * @param transform transform to apply to pic
	 * @param target SimpleTarget
	 * @param requestOptions contains placeholder picture/ error fallback picture
	 */
	private void loadWithOptions(String url, @Nullable ImageView imageView, final @Nullable Transformation<Bitmap> transform, @Nullable SimpleTarget<Bitmap> target, RequestOptions requestOptions) {
		applyTransform(requestOptions, transform);
		// Glide is tied to the application context here, so requests are not cancelled with any
		// Activity lifecycle.
		RequestBuilder<Bitmap> requestBuilder = Glide.with(context).asBitmap().apply(requestOptions).load(url);
		intoTarget(imageView, target, requestBuilder);
	}

	/**
	 * set picture dimension on the {@link RequestOptions}
	 * @param url picture url
	 * @param imageView Android ui element to show the pic
	 * @param transform transform to apply to pic
	 * @param target SimpleTarget
	 * @param dimension contains picture width and height
	 */
	private void loadWithDimension(String url, @Nullable ImageView imageView, final @Nullable Transformation<Bitmap> transform, @Nullable SimpleTarget<Bitmap> target, @Nullable Dimension dimension) {
		RequestOptions requestOptions = new RequestOptions();
		if(dimension != null){
			// override() plus centerCrop() fixes the decoded size and crops to fill it, regardless
			// of the view's size.
			requestOptions.override(dimension.getWidth() , dimension.getHeight()).centerCrop();
		}
		// A transformation added after centerCrop replaces it rather than stacking, because
		// RequestOptions keeps one transformation per resource class.
		applyTransform(requestOptions , transform);
		RequestBuilder<Bitmap> requestBuilder = Glide.with(context) .asBitmap().apply(requestOptions).load(url);
		intoTarget(imageView , target , requestBuilder);
	}

	/**
	 * apply {@code transform} on the {@link RequestOptions}
	 * @param requestOptions
	 * @param transform
	 */
	private void applyTransform(@Nullable RequestOptions requestOptions, @Nullable Transformation<Bitmap> transform) {
		if(requestOptions != null && transform != null){
			requestOptions.transform(transform);
		}
	}

	/**
	 * load the request into {@code target} if not null,
	 * else into {@code imageView} if not null
	 * @param imageView android view
	 * @param target target view
	 * @param requestBuilder
	 */
	private void intoTarget(@Nullable ImageView imageView, @Nullable SimpleTarget<Bitmap> target, RequestBuilder<Bitmap> requestBuilder) {
		// A target takes priority over the view. If both are null the request is built but never
		// started.
		if (target != null) {
			requestBuilder.into(target);
		} else if(imageView != null){
			requestBuilder.into(imageView);
		}
	}

	/////////////////////////////////
	////////// Simple Loads /////////
	/////////////////////////////////

	/**
	 * Simply load a filename from the design folder or a package into imageview using Glide
	 * @param filename
	 * @param imageView
	 */
	public void setImage(String filename, ImageView imageView) {
		Context context = imageView.getContext();
		int imageId = GOResourceManager.from(context).getIdentifier(filename);
		if (imageId > 0) {
			loadObject(context, imageId, imageView);
		} else if (designPaths.containsKey(filename)) {
			loadObject(context, new File(designPaths.get(filename)), imageView);
		} else {
			loadObject(context, filename, imageView);
		}
	}

	/**
	 * load object into android {@link ImageView} using Glide
	 * @param context
	 * @param loadObject object to load
	 * @param imageView
	 */
	private void loadObject(Context context, Object loadObject, ImageView imageView) {
		loadObjectWithFallback(context, loadObject, imageView, null);
	}

	/**
	 * load object into android {@link ImageView} using Glide
	 * @param context {@link Context} must not null
	 * @param loadObject object to load
	 * @param imageView {@link ImageView} must be not null
	 * @param fallback
	 */
	private void loadObjectWithFallback(Context context, Object loadObject, ImageView imageView, Drawable fallback) {
		// Other model types are silently ignored, and the view keeps whatever it showed before.
		if (loadObject instanceof String ||
				loadObject instanceof Integer ||
				loadObject instanceof File) {
			// dontTransform and SIZE_ORIGINAL load the full-size bitmap without scaling or
			// cropping it to the view.
			RequestOptions requestOptions = new RequestOptions().dontTransform().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
			Glide.with(context)
					.asBitmap()
					.apply(requestOptions)
					.load(loadObject)
					.listener(new RequestListener<Bitmap>() {
						@Override
						public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
							if (fallback != null) {
								imageView.setImageDrawable(fallback);
								// Returning true tells Glide the failure is handled, so it does
								// not apply its own error drawable over the fallback.
								return true;
							} else {
								return false;
							}
						}

						@Override
						public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
							return false;
						}
					}).into(imageView);
		}
	}

	/**
	 * recycle {@link ImageView} and remove drawable
	 * @param imageView the {@link ImageView} to be cleared
	 */
	public void recycleBitmap(ImageView imageView) {
		// The request is cleared before the drawable is dropped, so a pending load cannot set a
		// bitmap back into the view afterwards.
		Glide.with(context).clear(imageView);
		imageView.setImageDrawable(null);
	}

	/**
	 * get an instance of glide and clearMemory
	 */
	public void clearMemory() {
		Glide.get(context).clearMemory();
	}

	/**
	 * trim memory used by Glide
	 * @param level
	 */
	public void trimMemory(int level) {
		Glide.get(context).trimMemory(level);
	}

	///////////////////////////////////
	////////// CUSTOM METHODS /////////
	///////////////////////////////////

	/**
	 * Fetch a Bitmap from URL
	 * @param url a url
	 * @return Bitmap
	 */
	public static Bitmap getBitmapFromURL(String url) {
		try {
			URL aURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection)aURL.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream stream = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(stream);
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			Log.e(GOImageManager.class.getSimpleName(), "Error fetching bitmap from url", e);
			return null;
		}
	}


	///////////////////////////////////////
	//////////// DRAWABLE METHODS /////////
	///////////////////////////////////////

	/**
	 * get a Drawble from Design Path
	 * @param name name of the bitmap
	 * @return  a Drawable from the {@link #designPaths} if present
	 * else from the drawable resources
	 * using {@link #loadDrawable(String, String)}
	 */
	public Drawable getDesignDrawable(String name) {
		return loadDrawable(name, designPaths.get(name));
	}

	/**
	 * get a Drawble from the downloaded images
	 * @param name name of the bitmap
	 * @return  a Drawable from the {@link #imagePaths} if present
	 * else from the drawable resources
	 * using {@link #loadDrawable(String, String)}
	 */
	public Drawable getImageDrawable(String name) {
		return loadDrawable(name, imagePaths.get(name));
	}

	/**
	 * A file path wins over the resource of the same name. An empty name returns null before any
	 * lookup.
	 */
	private Drawable loadDrawable(String name, String path) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}

		Resources resources = context.getResources();
		if (path != null) {
			// A failed decode yields a BitmapDrawable wrapping null instead of returning null.
			Bitmap bitmap = BitmapFactory.decodeFile(path, this.decodeOptions);
			return new BitmapDrawable(resources, bitmap);
		} else {
			int designId = resources.getIdentifier(name, "drawable", context.getPackageName());
			if (designId != 0) {
				return resources.getDrawable(designId);
			} else {
				return null;
			}
		}
	}

	/**
	 * get a Drawble from design path with auto
	 * darken color
	 * @param name name of the bitmap
	 * @return an auto darken drawable
	 */
	public Drawable getDesignAutoDarkenDrawable(String name) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}

		String path = designPaths.get(name);
		Resources resources = context.getResources();
		if (path != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(path, this.decodeOptions);
			return new AutoDarkenDrawable(resources, bitmap);
		} else {
			int designId = resources.getIdentifier(name, "drawable", context.getPackageName());
			if (designId != 0) {
				return new AutoDarkenDrawable(resources, designId);
			} else {
				return null;
			}
		}
	}

	/**
	 * get auto colored drawable from design path
	 * @param name name of the bitmap
	 * @return an auto colored drawable
	 */
	public AutoColorDrawable getDesignAutocoloredDrawable(String name) {
		return getDesignColoredDrawable(name, "autocolor_pressed", null);
	}

	/**
	 * get autocoloreddrawable from design path and add leftmenu effect
	 * @param name name of the bitmap
	 * @return auto colored darwable with leftmenu effect
	 */
	public AutoColorDrawable getDesignLeftmenuAutoColoredDrawable(String name) {
		return getDesignColoredDrawable(name, "leftmenu_item_autocolor_pressed", null);
	}

	/**
	 * get a auto colored drawable from design path
	 * filter drawable
	 * @param name
	 * @param selectorSuffix
	 * @param selectedSuffix
	 * @param disabledSuffix
	 * @return
	 */
	public AutoColorDrawable getDesignColoredDrawable(String name, String selectorSuffix, String selectedSuffix, String disabledSuffix) {
		return getDesignColoredDrawable(name, selectorSuffix, selectedSuffix, disabledSuffix, PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * Design files are decoded with decodeOptions, but the resource branch passes only the name,
	 * so the drawable resolves the resource itself.
	 */
	public AutoColorDrawable getDesignColoredDrawable(String name, String selectorSuffix, String selectedSuffix, String disabledSuffix, PorterDuff.Mode colorFilterMode) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}

		String path = designPaths.get(name);
		Resources resources = context.getResources();

		if (path != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(path, this.decodeOptions);
			return new AutoColorDrawable(context, bitmap, selectorSuffix, selectedSuffix, disabledSuffix, colorFilterMode);
		} else {
			int designId = resources.getIdentifier(name, "drawable", context.getPackageName());
			if (designId != 0) {
				return new AutoColorDrawable(context, name, selectorSuffix, selectedSuffix, disabledSuffix, colorFilterMode);
			} else {
				return null;
			}
		}
	}

	public AutoColorDrawable getDesignColoredDrawable(String name, String selectorSuffix, String selectedSuffix) {
		return getDesignColoredDrawable(name, selectorSuffix, selectedSuffix, null);
	}

	///////////////////////////////////////
	//////////// BITMAP METHODS ///////////
	///////////////////////////////////////
	
	public Bitmap getDesignBitmap(String name) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}

		ImageCache imageCache = ImageCache.getInstance();
		// Cached bitmaps are keyed by name only, so a design file and a resource with the same
		// name share one entry. Recycled entries are reloaded.
		Bitmap bitmap = imageCache.get(name);
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}

		String path = designPaths.get(name);
		Resources resources = context.getResources();
		if (path != null) {
			bitmap = BitmapFactory.decodeFile(path, this.decodeOptions);
		} else {
			// Resource bitmaps are decoded without decodeOptions, so they use the platform's
			// density scaling instead of the 320 dpi rule.
			int designId = resources.getIdentifier(name, "drawable", context.getPackageName());
			if (designId != 0) {
				bitmap = BitmapFactory.decodeResource(context.getResources(), designId);
			}
		}

		if (bitmap != null) {
			imageCache.put(name, bitmap);
		}

		return bitmap;
	}

	///////////////////////////////////////////////////////
	//////////// STATE LIST DRAWABLE METHODS //////////////
	///////////////////////////////////////////////////////

	/**
	 * get a State list drawable from design path
	 * @param defaultName
	 * @return
	 */
	public Drawable getStateListDrawable(String defaultName) {
		return getStateListDrawable(defaultName, null);
	}

	/**
	 *
	 * @param defaultName
	 * @param pressedName
	 * @return
	 */
	public Drawable getStateListDrawable(String defaultName, String pressedName) {
		return getStateListDrawable(defaultName, pressedName, null);
	}

	/**
	 *
	 * @param defaultName
	 * @param pressedName
	 * @param selectedName
	 * @return
	 */
	public Drawable getStateListDrawable(String defaultName, String pressedName, String selectedName) {
		return getStateListDrawable(defaultName, pressedName, selectedName, null);
	}

	/**
	 * get a state list drawable from design path
	 * with filter state of pressed, selected and focused
	 * @param defaultName name of the bitmap
	 * @param pressedName name of the bitmap
	 * @param selectedName name of the bitmap
	 * @param disabledName name of the bitmap
	 * @return a {@link StateListDrawable} added to each {@link Drawable} corresponding to their state
	 */
	public Drawable getStateListDrawable(String defaultName, String pressedName, String selectedName, String disabledName) {
		if (defaultName == null) {
			return null;
		}
		
		// StateListDrawable matches states in the order they are added, so the wildcard default
		// must be added last or it would hide the other states.
		StateListDrawable selector = new StateListDrawable();
		if (pressedName != null) {
			selector.addState(new int[] { android.R.attr.state_pressed }, getDesignDrawable(pressedName));
		}
		
		if (selectedName != null) {
			selector.addState(new int[] { android.R.attr.state_selected }, getDesignDrawable(selectedName));
		}
		
		if (disabledName != null) {
			// disabledName is registered for state_focused, not for a disabled state.
			selector.addState(new int[] { android.R.attr.state_focused }, getDesignDrawable(disabledName));
		}
		
		selector.addState(StateSet.WILD_CARD, getDesignDrawable(defaultName));
		
		return selector;
	}
	
	///////////////////////////////////
	////////// UI OVERRIDES ///////////
	///////////////////////////////////
	
	@Override
	public void flush(Context context) {
		// Re-runs init, which rebuilds the path maps and density settings and replaces the stored
		// context.
		init(context);
	}
}
