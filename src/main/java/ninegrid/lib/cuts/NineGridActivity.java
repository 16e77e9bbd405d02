/*
 * Lets the user lay a grid of one, two or three rows of three cells over a picture, tint chosen
 * cells, add text and sticker overlays, and then cut the composed grid area into JPEG tiles saved
 * in a new album folder. A pattern number from 1 to 33 drives the grid: selectPattern sizes the
 * grid container from the screen width, shows the matching cell container and paints its cells
 * with selectedColor, and every color change runs it again with the stored number. Rendered text
 * from EditTextActivity and stickers from the asset folder both reach addOverlayView through
 * MediaUtils.thumbnail and become views inside the grid container. Pressing create asks for an
 * album name, and createAlbum then runs SaveGridTask. That task captures the grid container,
 * writes one file per cell and opens NineShareActivity with the album path, after an interstitial
 * ad when one is loaded.
 */
package ninegrid.lib.cuts;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import mobo.app.instrasave.R;
import mobo.app.instrasave.view.sticker.StickerView;
import mobo.app.instrasave.wd.MobEditView;

/**
 * The activity is itself the click listener for the back, create, tab and color-panel buttons,
 * while pattern thumbnails and color swatches use their own listeners below. State lives in
 * instance fields and is changed on the main thread, except that SaveGridTask and the tile writer
 * read rows, columns and albumDir and change saveCounter from a worker thread.
 */
public class NineGridActivity extends Activity implements View.OnClickListener {

	/**
	 * Screen size in pixels, read once in onCreate. screenWidth divided by the three columns gives
	 * the row height used by the layout methods, so it has to be set before onCreate calls
	 * layoutOneRow; screenHeight is stored alongside it.
	 */
	int screenWidth = 0;
	int screenHeight = 0;
	/**
	 * Pattern thumbnail that currently carries the highlight background. replaceHighlight clears
	 * it on every pattern change, so it must point at a real view from onCreate onward, where it
	 * starts as patternImage1.
	 */
	ImageView currentPattern;
	/**
	 * Tick image of the chosen color swatch. switchVisibility hides it before showing the new
	 * tick, so it must not be null once a swatch can be clicked; onCreate starts it at
	 * colorSelect1.
	 */
	ImageView currentColorView;
	ColorPicker colorPicker;
	SVBar svBar;
	OpacityBar opacityBar;
	/**
	 * Layout params last built by a layout method and applied to sizeViewLayout; each pattern
	 * change makes a new object.
	 */
	RelativeLayout.LayoutParams gridLayoutParams;
	/**
	 * ARGB color given to tinted cells. It starts as R.color.dd and changes through a preset
	 * swatch or the picker's Choose button. The applyPattern methods read it when they run, so a
	 * new value shows only after selectPattern is called again, which both color paths do.
	 */
	int selectedColor;
	/**
	 * Number from 1 to 33 of the chosen pattern, kept so color changes can call selectPattern with
	 * the same number and repaint the cells in the new color.
	 */
	int currentPatternIndex = 1;
	/**
	 * Product of rows and columns, set by each layout method: 3, 6 or 9. SaveGridTask passes it on
	 * to saveGridImages.
	 */
	int cellCount = 3;
	/**
	 * Grid shape, used twice: the layout methods size sizeViewLayout from rows, and saveGridImages
	 * divides the captured bitmap by rows and columns. Each layout method shown sets columns to 3.
	 */
	int rows;
	int columns;
	/**
	 * Built in onCreate; SaveGridTask shows it before capture and dismisses it after the tiles are
	 * written.
	 */
	ProgressDialog progressDialog;
	/**
	 * Absolute path of the folder made by createAlbum. The tile writer puts its files here and the
	 * share screen receives it as the "albumpath" extra.
	 */
	String albumDir;
	String[] stickerUrls;
	FilterAdapter stickerAdapter;
	/**
	 * Intent for the share screen, set in SaveGridTask.onPostExecute before launchNext, so the
	 * interstitial's onAdClosed callback can start it after the ad.
	 */
	Intent nextIntent;
	/**
	 * Old position in overlayViews of the overlay that onTop last moved to the end.
	 */
	int overlayIndex = 0;


	  private String[] loadStickerUrls() throws IOException {
	        String[] array = getAssets().list("strickers");
	        for(int i = 0; i < array.length; i++){
	            array[i] = "file:///android_asset/strickers/" + array[i];
	        }
	        return array;
	    }

	// layout widgets
	private ImageView createButton;
	/**
	 * Picture placed under the grid, loaded from the "uri" extra in onCreate and refreshed after
	 * each click handler.
	 */
	private TouchImageView touchImage;
	private LinearLayout topBar;
	private ImageView backButton;
	private RelativeLayout sizeMakerLayout;
	/**
	 * Grid container. The layout methods set its height, overlays are added to it as children, and
	 * SaveGridTask captures it, so whatever it draws ends up in the tiles.
	 */
	private RelativeLayout sizeViewLayout;
	/**
	 * Cell containers for three, two and one rows of three cells. Each applyPattern method shows
	 * exactly one of the three and hides the other two.
	 */
	private RelativeLayout layout3x3;
	private ImageView grid3Image1;
	private ImageView grid3Image2;
	private ImageView grid3Image3;
	private ImageView grid3Image4;
	private ImageView grid3Image5;
	private ImageView grid3Image6;
	private ImageView grid3Image7;
	private ImageView grid3Image8;
	private ImageView grid3Image9;
	/**
	 * Divider overlays for the three-row and two-row grids. The layout methods show the one that
	 * matches rows and hide the other; for one row both are hidden.
	 */
	private RelativeLayout divider3Layout;
	private RelativeLayout layout3x2;
	private ImageView grid2Image1;
	private ImageView grid2Image2;
	private ImageView grid2Image3;
	private ImageView grid2Image4;
	private ImageView grid2Image5;
	private ImageView grid2Image6;
	private RelativeLayout divider2Layout;
	private RelativeLayout layout3x1;
	private ImageView grid1Image1;
	private ImageView grid1Image2;
	private ImageView grid1Image3;

	/**
	 * SaveGridTask hides this divider, together with the row dividers, right before capture so no
	 * divider line is drawn into the tiles.
	 */
	private RelativeLayout verticalDividerLayout;
	private ImageView watermarkImage;
	private LinearLayout bottomBar;
	
	
	/**
	 * Panel of preset color swatches, shown by the color tab and hidden by the frame and sticker
	 * tabs.
	 */
	private RelativeLayout colorSelectLayout;
	/**
	 * Each swatch has a clickable layout, a preview image and a tick image named colorSelectN;
	 * only the tick of the chosen swatch is visible.
	 */
	private RelativeLayout colorLayout1;
	private ImageView colorPreview1;
	private ImageView colorSelect1;
	private RelativeLayout colorLayout2;
	private ImageView colorPreview2;
	private ImageView colorSelect2;
	private RelativeLayout colorLayout3;
	private ImageView colorPreview3;
	private ImageView colorSelect3;
	private RelativeLayout colorLayout4;
	private ImageView colorPreview4;
	private ImageView colorSelect4;
	private RelativeLayout colorLayout5;
	private ImageView colorPreview5;
	private ImageView colorSelect5;
	private RelativeLayout colorLayout6;
	private ImageView colorPreview6;
	private ImageView colorSelect6;
	private RelativeLayout colorLayout7;
	private ImageView colorPreview7;
	private ImageView colorSelect7;
	private RelativeLayout colorLayout8;
	private ImageView colorPreview8;
	private ImageView colorSelect8;
	private RelativeLayout colorLayout9;
	private ImageView colorPreview9;
	private ImageView colorSelect9;
	private RelativeLayout colorLayout10;
	private RelativeLayout colorLayout11;
	private ImageView colorPreview10;
	private ImageView colorSelect10;
	private ImageView colorSelect11;
	/**
	 * Strip of pattern thumbnails, visible while the frame tab is active.
	 */
	private HorizontalScrollView imageScroll;
	private ImageView colorIcon; // custom color
	
	
	// Pattern Images
	private ImageView patternImage1;
	/**
	 * Thumbnails for patterns 1 to 33. patternClickListener maps each one's view id to its number,
	 * and replaceHighlight marks the chosen one.
	 */
	private ImageView patternImage2;
	private ImageView patternImage3;
	private ImageView patternImage4;
	private ImageView patternImage5;
	private ImageView patternImage6;
	private ImageView patternImage7;
	private ImageView patternImage8;
	private ImageView patternImage9;
	private ImageView patternImage10;
	private ImageView patternImage11;
	private ImageView patternImage12;
	private ImageView patternImage13;
	private ImageView patternImage14;
	private ImageView patternImage15;
	private ImageView patternImage16;
	private ImageView patternImage17;
	private ImageView patternImage18;
	private ImageView patternImage19;
	private ImageView patternImage20;
	private ImageView patternImage21;
	private ImageView patternImage22;
	private ImageView patternImage23;
	private ImageView patternImage24;
	private ImageView patternImage25;
	private ImageView patternImage26;
	private ImageView patternImage27;
	private ImageView patternImage28;
	private ImageView patternImage29;
	private ImageView patternImage30;
	private ImageView patternImage31;
	private ImageView patternImage32;
	private ImageView patternImage33;
	/**
	 * Sticker strip container and its RecyclerView, which receives stickerAdapter each time the
	 * sticker tab opens.
	 */
	private RelativeLayout recycleLayout;
	private RecyclerView recyclerView;

	// Bottom Buttons
	private LinearLayout imagesBar;
	/**
	 * Bottom tab buttons for frames, colors, text and stickers; each sends its click to onClick,
	 * which swaps the lower panel and moves the tab indicator.
	 */
	private ImageView frameButton;
	private LinearLayout colorBar;
	private ImageView colorButton;
	private LinearLayout textBar;
	private ImageView textButton;
	private LinearLayout stickerBar;
	private ImageView stickerButton;
	
	
	/**
	 * Color picker panel, opened by the custom color icon and closed by Choose, Close or a second
	 * back press.
	 */
	private RelativeLayout colorDialogLayout;
	private AppCompatButton chooseColorButton;
	private AppCompatButton closeDialogButton;

	// Create Album Dialog
	private View customAlertView;
	
	
	/**
	 * Overlay currently in edit mode, or null before the first overlay is added. Touches on the
	 * grid or the picture, and the create button, take it out of edit mode.
	 */
	private StickerView activeOverlay;
	/**
	 * Overlays added so far, in the order kept by onTop; onDeleteClick removes entries.
	 */
	private ArrayList<View> overlayViews;
	/**
	 * Interstitial ad created in onCreate. launchNext shows it when loaded, and its close callback
	 * starts nextIntent.
	 */
	private InterstitialAd interstitialAd;

	/**
	 * Binds each layout widget to its field and attaches the listeners. It must run after
	 * setContentView and before any code that reads these fields, which is why onCreate calls it
	 * before setting currentPattern and currentColorView.
	 */
	private void findViews() {

		createButton = (ImageView) findViewById(R.id.create);
		svBar = (SVBar) findViewById(R.id.svbar);
		opacityBar = (OpacityBar) findViewById(R.id.opacitybar);
		// Opacity bar starts at 90; onCreate later links it to colorPicker with addOpacityBar.
		opacityBar.setOpacity(90);
		colorPicker = (ColorPicker) findViewById(R.id.picker);
		touchImage = (TouchImageView) findViewById(R.id.touch_imageview);
		topBar = (LinearLayout) findViewById(R.id.laytop);
		backButton = (ImageView) findViewById(R.id.back);
		backButton.setOnClickListener(this);
		sizeMakerLayout = (RelativeLayout) findViewById(R.id.rel_size_maker);
		sizeViewLayout = (RelativeLayout) findViewById(R.id.rel_size_view);
		layout3x3 = (RelativeLayout) findViewById(R.id.relfor3x3);
		grid3Image1 = (ImageView) findViewById(R.id.imgcon_three1);
		grid3Image2 = (ImageView) findViewById(R.id.imgcon_three2);
		grid3Image3 = (ImageView) findViewById(R.id.imgcon_three3);
		grid3Image4 = (ImageView) findViewById(R.id.imgcon_three4);
		grid3Image5 = (ImageView) findViewById(R.id.imgcon_three5);
		grid3Image6 = (ImageView) findViewById(R.id.imgcon_three6);
		grid3Image7 = (ImageView) findViewById(R.id.imgcon_three7);
		grid3Image8 = (ImageView) findViewById(R.id.imgcon_three8);
		grid3Image9 = (ImageView) findViewById(R.id.imgcon_three9);
		divider3Layout = (RelativeLayout) findViewById(R.id.rel_divider_3);
		layout3x2 = (RelativeLayout) findViewById(R.id.relfor3x2);
		grid2Image1 = (ImageView) findViewById(R.id.imgcon_two1);
		grid2Image2 = (ImageView) findViewById(R.id.imgcon_two2);
		grid2Image3 = (ImageView) findViewById(R.id.imgcon_two3);
		grid2Image4 = (ImageView) findViewById(R.id.imgcon_two4);
		grid2Image5 = (ImageView) findViewById(R.id.imgcon_two5);
		grid2Image6 = (ImageView) findViewById(R.id.imgcon_two6);
		divider2Layout = (RelativeLayout) findViewById(R.id.rel_divider_2);
		layout3x1 = (RelativeLayout) findViewById(R.id.relfor3x1);
		grid1Image1 = (ImageView) findViewById(R.id.imgcon_one1);
		grid1Image2 = (ImageView) findViewById(R.id.imgcon_one2);
		grid1Image3 = (ImageView) findViewById(R.id.imgcon_one3);
		verticalDividerLayout = (RelativeLayout) findViewById(R.id.rel_devider_varticle);
		watermarkImage = (ImageView) findViewById(R.id.imgcon_watermark);
		bottomBar = (LinearLayout) findViewById(R.id.rel_bottom);
		colorSelectLayout = (RelativeLayout) findViewById(R.id.reltiv_colorselect);
		colorLayout1 = (RelativeLayout) findViewById(R.id.rel_setcolor1);
		colorPreview1 = (ImageView) findViewById(R.id.relcolor1);
		colorSelect1 = (ImageView) findViewById(R.id.imgcon_colorselect1);
		colorLayout2 = (RelativeLayout) findViewById(R.id.rel_setcolor2);
		colorPreview2 = (ImageView) findViewById(R.id.relcolor2);
		colorSelect2 = (ImageView) findViewById(R.id.imgcon_colorselect2);
		colorLayout3 = (RelativeLayout) findViewById(R.id.rel_setcolor3);
		colorPreview3 = (ImageView) findViewById(R.id.relcolor3);
		colorSelect3 = (ImageView) findViewById(R.id.imgcon_colorselect3);
		colorLayout4 = (RelativeLayout) findViewById(R.id.rel_setcolor4);
		colorPreview4 = (ImageView) findViewById(R.id.relcolor4);
		colorSelect4 = (ImageView) findViewById(R.id.imgcon_colorselect4);
		colorLayout5 = (RelativeLayout) findViewById(R.id.rel_setcolor5);
		colorPreview5 = (ImageView) findViewById(R.id.relcolor5);
		colorSelect5 = (ImageView) findViewById(R.id.imgcon_colorselect5);
		colorLayout6 = (RelativeLayout) findViewById(R.id.rel_setcolor6);
		colorPreview6 = (ImageView) findViewById(R.id.relcolor6);
		colorSelect6 = (ImageView) findViewById(R.id.imgcon_colorselect6);
		colorLayout7 = (RelativeLayout) findViewById(R.id.rel_setcolor7);
		colorPreview7 = (ImageView) findViewById(R.id.relcolor7);
		colorSelect7 = (ImageView) findViewById(R.id.imgcon_colorselect7);
		colorLayout8 = (RelativeLayout) findViewById(R.id.rel_setcolor8);
		colorPreview8 = (ImageView) findViewById(R.id.relcolor8);
		colorSelect8 = (ImageView) findViewById(R.id.imgcon_colorselect8);
		colorLayout9 = (RelativeLayout) findViewById(R.id.rel_setcolor9);
		colorPreview9 = (ImageView) findViewById(R.id.relcolor9);
		colorSelect9 = (ImageView) findViewById(R.id.imgcon_colorselect9);
		colorLayout10 = (RelativeLayout) findViewById(R.id.rel_setcolor10);
		colorLayout11 = (RelativeLayout) findViewById(R.id.rel_setcolor11);
		colorPreview10 = (ImageView) findViewById(R.id.relcolor10);
		colorSelect10 = (ImageView) findViewById(R.id.imgcon_colorselect10);
		colorSelect11 = (ImageView) findViewById(R.id.imgcon_colorselect11);
		colorIcon = (ImageView) findViewById(R.id.coloricon);
		imageScroll = (HorizontalScrollView) findViewById(R.id.hsv_images);
		
		// Preset swatches 1 to 10 and the custom color icon share colorClickListener, which tells
		// them apart by view id.
		colorLayout1.setOnClickListener(colorClickListener);
		colorLayout2.setOnClickListener(colorClickListener);
		colorLayout3.setOnClickListener(colorClickListener);
		colorLayout4.setOnClickListener(colorClickListener);
		colorLayout5.setOnClickListener(colorClickListener);
		colorLayout6.setOnClickListener(colorClickListener);
		colorLayout7.setOnClickListener(colorClickListener);
		colorLayout8.setOnClickListener(colorClickListener);
		colorLayout9.setOnClickListener(colorClickListener);
		colorLayout10.setOnClickListener(colorClickListener);
		createButton.setOnClickListener(this);
		colorIcon.setOnClickListener(colorClickListener);
		
		patternImage1 = (ImageView) findViewById(R.id.img_ptn_1);
		patternImage2 = (ImageView) findViewById(R.id.img_ptn_2);
		patternImage3 = (ImageView) findViewById(R.id.img_ptn_3);
		patternImage4 = (ImageView) findViewById(R.id.img_ptn_4);
		patternImage5 = (ImageView) findViewById(R.id.img_ptn_5);
		patternImage6 = (ImageView) findViewById(R.id.img_ptn_6);
		patternImage7 = (ImageView) findViewById(R.id.img_ptn_7);
		patternImage8 = (ImageView) findViewById(R.id.img_ptn_8);
		patternImage9 = (ImageView) findViewById(R.id.img_ptn_9);
		patternImage10 = (ImageView) findViewById(R.id.img_ptn_10);
		patternImage11 = (ImageView) findViewById(R.id.img_ptn_11);
		patternImage12 = (ImageView) findViewById(R.id.img_ptn_12);
		patternImage13 = (ImageView) findViewById(R.id.img_ptn_13);
		patternImage14 = (ImageView) findViewById(R.id.img_ptn_14);
		patternImage15 = (ImageView) findViewById(R.id.img_ptn_15);
		patternImage16 = (ImageView) findViewById(R.id.img_ptn_16);
		patternImage17 = (ImageView) findViewById(R.id.img_ptn_17);
		patternImage18 = (ImageView) findViewById(R.id.img_ptn_18);
		patternImage19 = (ImageView) findViewById(R.id.img_ptn_19);
		patternImage20 = (ImageView) findViewById(R.id.img_ptn_20);
		patternImage21 = (ImageView) findViewById(R.id.img_ptn_21);
		patternImage22 = (ImageView) findViewById(R.id.img_ptn_22);
		patternImage23 = (ImageView) findViewById(R.id.img_ptn_23);
		patternImage24 = (ImageView) findViewById(R.id.img_ptn_24);
		patternImage25 = (ImageView) findViewById(R.id.img_ptn_25);
		patternImage26 = (ImageView) findViewById(R.id.img_ptn_26);
		patternImage27 = (ImageView) findViewById(R.id.img_ptn_27);
		patternImage28 = (ImageView) findViewById(R.id.img_ptn_28);
		patternImage29 = (ImageView) findViewById(R.id.img_ptn_29);
		patternImage30 = (ImageView) findViewById(R.id.img_ptn_30);
		patternImage31 = (ImageView) findViewById(R.id.img_ptn_31);
		patternImage32 = (ImageView) findViewById(R.id.img_ptn_32);
		patternImage33 = (ImageView) findViewById(R.id.img_ptn_33);
		
		// The 33 thumbnails share one listener that switches on the clicked view's id.
		patternImage1.setOnClickListener(patternClickListener);
		patternImage2.setOnClickListener(patternClickListener);
		patternImage3.setOnClickListener(patternClickListener);
		patternImage4.setOnClickListener(patternClickListener);
		patternImage5.setOnClickListener(patternClickListener);
		patternImage6.setOnClickListener(patternClickListener);
		patternImage7.setOnClickListener(patternClickListener);
		patternImage8.setOnClickListener(patternClickListener);
		patternImage9.setOnClickListener(patternClickListener);
		patternImage10.setOnClickListener(patternClickListener);
		patternImage11.setOnClickListener(patternClickListener);
		patternImage12.setOnClickListener(patternClickListener);
		patternImage13.setOnClickListener(patternClickListener);
		patternImage14.setOnClickListener(patternClickListener);
		patternImage15.setOnClickListener(patternClickListener);
		patternImage16.setOnClickListener(patternClickListener);
		patternImage17.setOnClickListener(patternClickListener);
		patternImage18.setOnClickListener(patternClickListener);
		patternImage19.setOnClickListener(patternClickListener);
		patternImage20.setOnClickListener(patternClickListener);
		patternImage21.setOnClickListener(patternClickListener);
		patternImage22.setOnClickListener(patternClickListener);
		patternImage23.setOnClickListener(patternClickListener);
		patternImage24.setOnClickListener(patternClickListener);
		patternImage25.setOnClickListener(patternClickListener);
		patternImage26.setOnClickListener(patternClickListener);
		patternImage27.setOnClickListener(patternClickListener);
		patternImage28.setOnClickListener(patternClickListener);
		patternImage29.setOnClickListener(patternClickListener);
		patternImage30.setOnClickListener(patternClickListener);
		patternImage31.setOnClickListener(patternClickListener);
		patternImage32.setOnClickListener(patternClickListener);
		patternImage33.setOnClickListener(patternClickListener);
		
		recycleLayout = (RelativeLayout) findViewById(R.id.reltiv_recycle);
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		// Horizontal layout manager, so the sticker strip scrolls sideways.
		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		imagesBar = (LinearLayout) findViewById(R.id.reltiv_bt_images);
		frameButton = (ImageView) findViewById(R.id.imgcon_frame);
		frameButton.setOnClickListener(this);
		colorBar = (LinearLayout) findViewById(R.id.reltiv_bt_color);
		colorButton = (ImageView) findViewById(R.id.imgcon_colo);
		colorButton.setOnClickListener(this);
		textBar = (LinearLayout) findViewById(R.id.reltiv_bt_text);
		textButton = (ImageView) findViewById(R.id.imgcon_txt);
		textButton.setOnClickListener(this);
		stickerBar = (LinearLayout) findViewById(R.id.reltiv_bt_sticker);
		stickerButton = (ImageView) findViewById(R.id.imgcon_sticker);
		stickerButton.setOnClickListener(this);
		
		
		colorDialogLayout = (RelativeLayout) findViewById(R.id.rel_colordialog);
		chooseColorButton = (AppCompatButton) findViewById(R.id.bt_choose_clor);
		closeDialogButton = (AppCompatButton) findViewById(R.id.bt_closedialog);
		
		// Choose and Close in the color panel are both handled by this activity's onClick.
		chooseColorButton.setOnClickListener(this);
		closeDialogButton.setOnClickListener(this);

	}


    /**
     * Maps a thumbnail's view id to its pattern number and applies it through selectPattern. An id
     * not listed changes no pattern, and touchImage is refreshed in either case.
     */
    View.OnClickListener patternClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_ptn_1:
				selectPattern(1);
				break;
			case R.id.img_ptn_2:
				selectPattern(2);
				break;
			case R.id.img_ptn_3:
				selectPattern(3);
				break;
			case R.id.img_ptn_4:
				selectPattern(4);
				break;
			case R.id.img_ptn_5:
				selectPattern(5);
				break;
			case R.id.img_ptn_6:
				selectPattern(6);
				break;
			case R.id.img_ptn_7:
				selectPattern(7);
				break;
			case R.id.img_ptn_8:
				selectPattern(8);
				break;
			case R.id.img_ptn_9:
				selectPattern(9);
				break;
			case R.id.img_ptn_10:
				selectPattern(10);
				break;
			case R.id.img_ptn_11:
				selectPattern(11);
				break;
			case R.id.img_ptn_12:
				selectPattern(12);
				break;
			case R.id.img_ptn_13:
				selectPattern(13);
				break;
			case R.id.img_ptn_14:
				selectPattern(14);
				break;
			case R.id.img_ptn_15:
				selectPattern(15);
				break;
			case R.id.img_ptn_16:
				selectPattern(16);
				break;
			case R.id.img_ptn_17:
				selectPattern(17);
				break;
			case R.id.img_ptn_18:
				selectPattern(18);
				break;
			case R.id.img_ptn_19:
				selectPattern(19);
				break;
			case R.id.img_ptn_20:
				selectPattern(20);
				break;
			case R.id.img_ptn_21:
				selectPattern(21);
				break;
			case R.id.img_ptn_22:
				selectPattern(22);
				break;
			case R.id.img_ptn_23:
				selectPattern(23);
				break;
			case R.id.img_ptn_24:
				selectPattern(24);
				break;
			case R.id.img_ptn_25:
				selectPattern(25);
				break;
			case R.id.img_ptn_26:
				selectPattern(26);
				break;
			case R.id.img_ptn_27:
				selectPattern(27);
				break;
			case R.id.img_ptn_28:
				selectPattern(28);
				break;
			
			case R.id.img_ptn_29:
				selectPattern(29);
				break;
			case R.id.img_ptn_30:
				selectPattern(30);
				break;
			case R.id.img_ptn_31:
				selectPattern(31);
				break;
			
			case R.id.img_ptn_32:
				selectPattern(32);
				break;
			case R.id.img_ptn_33:
				selectPattern(33);
				break;
			}
			
			touchImage.refresh();
		}
	};
    /**
     * Handles swatch clicks. A preset moves the tick with switchVisibility, stores its ARGB value
     * in selectedColor and falls through to the repaint at the end. The custom icon moves the tick
     * and opens the picker panel, leaving selectedColor as is until Choose is pressed in onClick.
     */
    View.OnClickListener colorClickListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            switch (view.getId())
            {
                // Any other id only repaints the current pattern in the current color and returns
                // early, skipping the shared repaint below.
                default:
                    selectPattern(currentPatternIndex);
                    touchImage.refresh();
                    return;
                case R.id.coloricon:
                    // Within each case switchVisibility runs before currentColorView is replaced,
                    // because it needs the old tick to hide it.
                    switchVisibility(currentColorView, colorSelect11);
                    currentColorView = colorSelect11;
                    colorDialogLayout.setVisibility(View.VISIBLE);
                    break;
                case R.id.rel_setcolor1:
                    switchVisibility(currentColorView, colorSelect1);
                    currentColorView = colorSelect1;
                    // Color.parseColor reads each preset string as #AARRGGBB.
                    selectedColor = Color.parseColor("#78FFFFFF");
                    break;
                case R.id.rel_setcolor2:
                    switchVisibility(currentColorView, colorSelect2);
                    currentColorView = colorSelect2;
                    selectedColor = Color.parseColor("#78EAB31E");
                    break;
                case R.id.rel_setcolor3:
                    switchVisibility(currentColorView, colorSelect3);
                    currentColorView = colorSelect3;
                    selectedColor = Color.parseColor("#78D91EEA");
                    break;
                case R.id.rel_setcolor4:
                    switchVisibility(currentColorView, colorSelect4);
                    currentColorView = colorSelect4;
                    selectedColor = Color.parseColor("#7849EA1E");
                    break;
                case R.id.rel_setcolor5:
                    switchVisibility(currentColorView, colorSelect5);
                    currentColorView = colorSelect5;
                    selectedColor = Color.parseColor("#78EA281E");
                    break;
                case R.id.rel_setcolor6:
                    switchVisibility(currentColorView, colorSelect6);
                    currentColorView = colorSelect6;
                    selectedColor = Color.parseColor("#78D0EA1E");
                    break;
                case R.id.rel_setcolor7:
                    switchVisibility(currentColorView, colorSelect7);
                    currentColorView = colorSelect7;
                    selectedColor = Color.parseColor("#78581285");
                    break;
                case R.id.rel_setcolor8:
                    switchVisibility(currentColorView, colorSelect8);
                    currentColorView = colorSelect8;
                    selectedColor = Color.parseColor("#784B000C");
                    break;
                case R.id.rel_setcolor9:
                    switchVisibility(currentColorView, colorSelect9);
                    currentColorView = colorSelect9;
                    selectedColor = Color.parseColor("#78004650");
                    break;
                case R.id.rel_setcolor10:
                    switchVisibility(currentColorView, colorSelect10);
                    currentColorView = colorSelect10;
                    selectedColor = Color.parseColor("#781ED0EA");
                    break;
            }
            // Shared tail of the preset and custom-icon cases: repainting with the stored pattern
            // number makes the new selectedColor show at once.
            selectPattern(currentPatternIndex);
            touchImage.refresh();
        }
    };

	/**
	 * Applies pattern selectedPattern: records the number, moves the thumbnail highlight, sizes
	 * the grid for the pattern's row count and paints the cells. Patterns 1, 4, 7, 8 and 9 use one
	 * row; 2, 5 and 10 to 14 use two; 3, 6 and 15 to 33 use three. For example selectPattern(12)
	 * highlights patternImage12, sets a two-row grid and tints cells 1, 3, 4 and 6 of the six.
	 */
	void selectPattern(int selectedPattern) {

		// The number is stored before the switch, so a value outside 1 to 33 is still recorded
		// although the default case changes nothing on screen.
		currentPatternIndex = selectedPattern;
		switch (selectedPattern) {
		case 1:
			// The highlight moves before currentPattern is replaced, because replaceHighlight
			// needs the previous thumbnail to clear it.
			replaceHighlight(currentPattern, patternImage1);
			currentPattern = patternImage1;
			// The layout call sets rows, columns and cellCount, which saveGridImages later uses to
			// slice the capture, so its row count has to match the container the color method
			// shows.
			layoutOneRow();
			applyPattern1Colors();
			break;
		case 2:
			replaceHighlight(currentPattern, patternImage2);
			currentPattern = patternImage2;
			layoutTwoRows();
			applyPattern2Colors();
			break;
		case 3:
			replaceHighlight(currentPattern, patternImage3);
			currentPattern = patternImage3;
			layoutThreeRows();
			applyPattern3Colors();
			break;
		case 4:
			replaceHighlight(currentPattern, patternImage4);
			currentPattern = patternImage4;
			layoutOneRow();
			applyPattern4Colors();
			break;
		case 5:
			replaceHighlight(currentPattern, patternImage5);
			currentPattern = patternImage5;
			layoutTwoRows();
			applyPattern5Colors();
			break;
		case 6:
			replaceHighlight(currentPattern, patternImage6);
			currentPattern = patternImage6;
			layoutThreeRows();
			applyPattern6Colors();
			break;
		case 7:
			replaceHighlight(currentPattern, patternImage7);
			currentPattern = patternImage7;
			layoutOneRow();
			applyPattern7Colors();
			break;
		case 8:
			replaceHighlight(currentPattern, patternImage8);
			currentPattern = patternImage8;
			layoutOneRow();
			applyPattern8Colors();
			break;
		case 9:
			replaceHighlight(currentPattern, patternImage9);
			currentPattern = patternImage9;
			layoutOneRow();
			applyPattern9Colors();
			break;
		case 10:
			replaceHighlight(currentPattern, patternImage10);
			currentPattern = patternImage10;
			layoutTwoRows();
			applyPattern10Colors();
			break;
		case 11:
			replaceHighlight(currentPattern, patternImage11);
			currentPattern = patternImage11;
			layoutTwoRows();
			applyPattern11Colors();
			break;
		case 12:
			replaceHighlight(currentPattern, patternImage12);
			currentPattern = patternImage12;
			layoutTwoRows();
			applyPattern12Colors();
			break;
		case 13:
			replaceHighlight(currentPattern, patternImage13);
			currentPattern = patternImage13;
			layoutTwoRows();
			applyPattern13Colors();
			break;
		case 14:
			replaceHighlight(currentPattern, patternImage14);
			currentPattern = patternImage14;
			layoutTwoRows();
			applyPattern14Colors();
			break;
		case 15:
			replaceHighlight(currentPattern, patternImage15);
			currentPattern = patternImage15;
			layoutThreeRows();
			applyPattern15Colors();
			break;
		case 16:
			replaceHighlight(currentPattern, patternImage16);
			currentPattern = patternImage16;
			layoutThreeRows();
			applyPattern16Colors();
			break;
		case 17:
			replaceHighlight(currentPattern, patternImage17);
			currentPattern = patternImage17;
			layoutThreeRows();
			applyPattern17Colors();
			break;
		case 18:
			replaceHighlight(currentPattern, patternImage18);
			currentPattern = patternImage18;
			layoutThreeRows();
			applyPattern18Colors();
			break;
		case 19:
			replaceHighlight(currentPattern, patternImage19);
			currentPattern = patternImage19;
			layoutThreeRows();
			applyPattern19Colors();
			break;
		case 20:
			replaceHighlight(currentPattern, patternImage20);
			currentPattern = patternImage20;
			layoutThreeRows();
			applyPattern20Colors();
			break;
		case 21:
			replaceHighlight(currentPattern, patternImage21);
			currentPattern = patternImage21;
			layoutThreeRows();
			applyPattern21Colors();
			break;
		case 22:
			replaceHighlight(currentPattern, patternImage22);
			currentPattern = patternImage22;
			layoutThreeRows();
			applyPattern22Colors();
			break;

		case 23:
			replaceHighlight(currentPattern, patternImage23);
			currentPattern = patternImage23;
			layoutThreeRows();
			applyPattern23Colors();
			break;
		case 24:
			replaceHighlight(currentPattern, patternImage24);
			currentPattern = patternImage24;
			layoutThreeRows();
			applyPattern24Colors();
			break;
		case 25:
			replaceHighlight(currentPattern, patternImage25);
			currentPattern = patternImage25;
			layoutThreeRows();
			applyPattern25Colors();
			break;
		case 26:
			replaceHighlight(currentPattern, patternImage26);
			currentPattern = patternImage26;
			layoutThreeRows();
			applyPattern26Colors();
			break;
		case 27:
			replaceHighlight(currentPattern, patternImage27);
			currentPattern = patternImage27;
			layoutThreeRows();
			applyPattern27Colors();
			break;
		case 28:
			replaceHighlight(currentPattern, patternImage28);
			currentPattern = patternImage28;
			layoutThreeRows();
			applyPattern28Colors();
			break;
		case 29:
			replaceHighlight(currentPattern, patternImage29);
			currentPattern = patternImage29;
			layoutThreeRows();
			applyPattern29Colors();
			break;
		case 30:
			replaceHighlight(currentPattern, patternImage30);
			currentPattern = patternImage30;
			layoutThreeRows();
			applyPattern30Colors();
			break;
		case 31:
			replaceHighlight(currentPattern, patternImage31);
			currentPattern = patternImage31;
			layoutThreeRows();
			applyPattern31Colors();
			break;
		case 32:
			replaceHighlight(currentPattern, patternImage32);
			currentPattern = patternImage32;
			layoutThreeRows();
			applyPattern32Colors();
			break;
		case 33:
			replaceHighlight(currentPattern, patternImage33);
			currentPattern = patternImage33;
			layoutThreeRows();
			applyPattern33Colors();
			break;
		default:
			break;
		}

	}

	/**
	 * Clears prev's highlight background and gives next the showback drawable. prev must not be
	 * null; passing the same view for both leaves it highlighted, since the highlight is set last.
	 */
	void replaceHighlight(ImageView prev, ImageView next) {
		prev.setBackgroundResource(android.R.color.transparent);
		next.setBackgroundResource(R.drawable.showback);
	}

	

	/**
	 * One row of three cells. The container height is one cell width: with screenWidth 1080 the
	 * width is 1080 / 3 = 360, so sizeViewLayout becomes MATCH_PARENT by 360. Both row dividers
	 * are hidden.
	 */
	void layoutOneRow() {
		rows = 1;
		columns = 3;
		// cellCount follows rows and columns here: 1 x 3 = 3.
		cellCount = rows * columns;
		int width = screenWidth / columns;
		gridLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, width * rows);
		sizeViewLayout.setLayoutParams(gridLayoutParams);
		divider2Layout.setVisibility(View.GONE);
		divider3Layout.setVisibility(View.GONE);
		divider3Layout.setVisibility(View.GONE);
		sizeViewLayout.refreshDrawableState();
		sizeViewLayout.postInvalidate();
	}
	/**
	 * Two rows of three cells. The height is two cell widths, for example 1080 / 3 = 360, times 2
	 * = 720. divider2Layout is shown and divider3Layout hidden.
	 */
	void layoutTwoRows() {
		rows = 2;
		columns = 3;
		cellCount = rows * columns;
		int width = screenWidth / columns;
		gridLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, width * rows);
		sizeViewLayout.setLayoutParams(gridLayoutParams);
		divider3Layout.setVisibility(View.GONE);
		divider2Layout.setVisibility(View.VISIBLE);
		sizeViewLayout.refreshDrawableState();
		sizeViewLayout.postInvalidate();
	}

	/**
	 * Three rows of three cells. The height is three cell widths, for example 360 x 3 = 1080 on a
	 * 1080-pixel-wide screen, which gives a square grid when the container spans the screen width.
	 * divider3Layout is shown and divider2Layout hidden.
	 */
	void layoutThreeRows() {
		rows = 3;
		columns = 3;
		cellCount = rows * columns;
		int width = screenWidth / columns;
		gridLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, width * rows);
		sizeViewLayout.setLayoutParams(gridLayoutParams);
		divider2Layout.setVisibility(View.GONE);
		divider3Layout.setVisibility(View.VISIBLE);
		sizeViewLayout.refreshDrawableState();
		sizeViewLayout.postInvalidate();
	}
	
	
	/**
	 * Saves the grid as tiles. onPreExecute shows the progress dialog and hides the dividers on
	 * the main thread, doInBackground captures sizeViewLayout and writes the tiles, and
	 * onPostExecute clears the temp folder and moves on to the share screen. createAlbum sets
	 * albumDir before execute, since every tile is written there.
	 */
	class SaveGridTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
			// Dividers are hidden before the capture so they do not appear in the tiles; they are
			// not shown again, as the activity finishes afterwards.
			divider2Layout.setVisibility(View.GONE);
			divider3Layout.setVisibility(View.GONE);
			verticalDividerLayout.setVisibility(View.GONE);
		}
		@Override
		protected Boolean doInBackground(Void... params) {
			// onPostExecute runs the same steps whatever happens in here.
			saveGridImages(sizeViewLayout, cellCount);
			return null;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			// Empties the temp folder under MediaUtils.sharedPath once the tiles are saved.
			clearTempFiles();
			Intent i = new Intent(getApplicationContext(),NineShareActivity.class);
			// The share screen reads the album folder from the "albumpath" extra.
			i.putExtra("albumpath",albumDir);
			// Stored so the interstitial's onAdClosed can start the share screen when launchNext
			// shows the ad instead of starting it.
			nextIntent = i;
			System.gc();
			// finish comes before launchNext; an activity that is finishing can still start
			// another, and this screen is then left off the back stack.
			finish();
			launchNext(i);
		}
	}

	

	/**
	 * Asks for an album name in a MobEditView, using MyAlertDialogStyle on API 21 and later.
	 * Create passes a non-empty name to createAlbum. An empty name only shows a toast, and since
	 * the dialog was cancelled first, the user must press create again.
	 */
	@TargetApi(21)
	private void showAlbumDialog() {
		AlertDialog.Builder alertDialogBuilder;
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			alertDialogBuilder = new AlertDialog.Builder(this,
					R.style.MyAlertDialogStyle);
		} else {
			alertDialogBuilder = new AlertDialog.Builder(this);
		}
		customAlertView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.custom_alert_layout, null);
		alertDialogBuilder.setView(customAlertView);
		final MobEditView albumInput = (MobEditView) customAlertView.findViewById(R.id.album);
		alertDialogBuilder.setPositiveButton("Create",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if (albumInput.getText().length() > 0) {
							createAlbum(albumInput.getText().toString());
							// showKeyboard toggles the soft keyboard; pressing create already
							// toggled it on with setKeyboardVisible(true), so this second toggle
							// flips it back.
							NineGridActivity.showKeyboard(NineGridActivity.this);
							dialog.dismiss();
						} else {
							Toast.makeText(
									NineGridActivity.this,
									"Enter Your Album Name!",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		alertDialogBuilder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Cancel also toggles the keyboard, undoing the toggle made when create
						// was pressed.
						showKeyboard(NineGridActivity.this);
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * true forces the soft keyboard on through toggleSoftInput; false hides it through the window
	 * token of the focused view, so that path needs a view with focus.
	 */
	public void setKeyboardVisible(boolean showKeyboard) {
		InputMethodManager inputMgr = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		if (showKeyboard) {
			inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		} else {
			inputMgr.hideSoftInputFromWindow(this.getCurrentFocus()
					.getWindowToken(), 0);
		}
	}

	/**
	 * Creates the folder baseDir/name and starts SaveGridTask for it. If a file or folder of that
	 * name exists, a toast asks for another name and nothing is saved. onCreate builds the parent
	 * folders, so mkdir here only has to make the last level.
	 */
	void createAlbum(String name) {
		File albumDirectory = new File(baseDir + "/" + name);
		if (albumDirectory.exists()) {
			Toast.makeText(this,
					"This name already taken by another album, Choose other name.",
					Toast.LENGTH_SHORT).show();
		} else {
			albumDirectory.mkdir();
			// albumDir is set before SaveGridTask starts, because the tile writer and the share
			// intent both read it.
			this.albumDir = albumDirectory.getAbsolutePath();
			new SaveGridTask().execute();
		}

	}

	/**
	 * Draws view into a new ARGB_8888 bitmap of its current size: its background drawable first,
	 * or plain white when it has none, then the view itself. The view must already be laid out,
	 * since a zero width or height makes Bitmap.createBitmap throw.
	 */
	public static Bitmap captureView(View view) {
		Bitmap screenshot = Bitmap.createBitmap(view.getWidth(),
				view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(screenshot);
		Drawable bgDrawable = view.getBackground();
		if (bgDrawable != null)
			bgDrawable.draw(canvas);
		else
			canvas.drawColor(Color.WHITE);
		view.draw(canvas);
		return screenshot;
	}

	

	/**
	 * Hides active and shows second; when both are the same view it ends up visible.
	 */
	void switchVisibility(ImageView active, ImageView second) {
		active.setVisibility(View.GONE);
		second.setVisibility(View.VISIBLE);
	}

	/**
	 * Receives the result of EditTextActivity, which the text tab starts with request code 111.
	 * The extras give the text, its color and an asset font path; the text is drawn into a bitmap
	 * and added as an overlay. Any failure, such as missing extras or a font that cannot be
	 * loaded, ends in a toast asking to add the text again.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode==Activity.RESULT_OK && requestCode==111){
			try{
				Bundle b=data.getExtras();	
				String text=b.getString("text");
				int color=b.getInt("color");
				String font = b.getString("font");
				// The rendered text is passed to addOverlayView through the shared MediaUtils.thumbnail
				// field.
				MediaUtils.thumbnail =  renderText(text, color, font);
				addOverlayView();
			}catch(Exception e)
			{   Toast.makeText(this.getApplicationContext(), "Add Text Again!", Toast.LENGTH_SHORT).show();
				Log.d("St Error", e.toString());
			}			
		}
	}

	/**
	 * Toggles the soft keyboard with SHOW_IMPLICIT for the given activity; both album dialog
	 * buttons use it.
	 */
	public static void showKeyboard(Activity context) {
		InputMethodManager inputMgr = (InputMethodManager) context
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMgr.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}



	/**
	 * Pattern 1: one row with no tinted cell; the three cells are cleared and only layout3x1 is
	 * shown. Each applyPattern method sets every cell of the container it shows, so no tint from
	 * an earlier pattern stays there; transparent comes from android.R.color.transparent.
	 */
	void applyPattern1Colors() {
		grid1Image1.setBackgroundColor(getResources().getColor(
				android.R.color.transparent));
		grid1Image2.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid1Image3.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		layout3x1.setVisibility(View.VISIBLE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.GONE);
	}

	/**
	 * Pattern 2: two rows with all six cells clear and only layout3x2 shown.
	 */
	void applyPattern2Colors() {
		grid2Image1.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid2Image2.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid2Image3.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid2Image4.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid2Image5.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid2Image6.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.VISIBLE);
		layout3x3.setVisibility(View.GONE);
	}

	/**
	 * Pattern 17: cells 4, 5 and 6 of the nine take selectedColor, the other six are cleared.
	 */
	void applyPattern17Colors() {
		grid3Image1.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image2.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image3.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image4.setBackgroundColor(selectedColor);
		grid3Image5.setBackgroundColor(selectedColor);
		grid3Image6.setBackgroundColor(selectedColor);
		grid3Image7.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image8.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image9.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.VISIBLE);
	}

	/**
	 * Pattern 18: cells 4 to 9 tinted, cells 1 to 3 clear.
	 */
	void applyPattern18Colors() {
		grid3Image1.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image2.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image3.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image4.setBackgroundColor(selectedColor);
		grid3Image5.setBackgroundColor(selectedColor);
		grid3Image6.setBackgroundColor(selectedColor);
		grid3Image7.setBackgroundColor(selectedColor);
		grid3Image8.setBackgroundColor(selectedColor);
		grid3Image9.setBackgroundColor(selectedColor);
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.VISIBLE);
	}

	/**
	 * Pattern 19: cells 7, 8 and 9 tinted, the rest clear.
	 */
	void applyPattern19Colors() {
		grid3Image1.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image2.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image3.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image4.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image5.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image6.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image7.setBackgroundColor(selectedColor);
		grid3Image8.setBackgroundColor(selectedColor);
		grid3Image9.setBackgroundColor(selectedColor);
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.VISIBLE);
	}

	/**
	 * Pattern 20: cells 3, 6 and 9 tinted, the rest clear.
	 */
	void applyPattern20Colors() {
		grid3Image1.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image2.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image3.setBackgroundColor(selectedColor);
		grid3Image4.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image5.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image6.setBackgroundColor(selectedColor);
		grid3Image7.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image8.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image9.setBackgroundColor(selectedColor);
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.VISIBLE);
	}

	/**
	 * Pattern 21: cells 2, 3, 5, 6, 8 and 9 tinted; cells 1, 4 and 7 clear.
	 */
	void applyPattern21Colors() {
		grid3Image1.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image2.setBackgroundColor(selectedColor);
		grid3Image3.setBackgroundColor(selectedColor);
		grid3Image4.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image5.setBackgroundColor(selectedColor);
		grid3Image6.setBackgroundColor(selectedColor);
		grid3Image7.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image8.setBackgroundColor(selectedColor);
		grid3Image9.setBackgroundColor(selectedColor);
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.VISIBLE);
	}

	/**
	 * Pattern 22: cells 2, 5 and 8 tinted, the rest clear.
	 */
	void applyPattern22Colors() {
		grid3Image1.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image2.setBackgroundColor(selectedColor);
		grid3Image3.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image4.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image5.setBackgroundColor(selectedColor);
		grid3Image6.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image7.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image8.setBackgroundColor(selectedColor);
		grid3Image9.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.VISIBLE);
	}

	/**
	 * Pattern 23: cells 1, 4 and 7 tinted, the rest clear.
	 */
	void applyPattern23Colors() {
		grid3Image1.setBackgroundColor(selectedColor);
		grid3Image2.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image3.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image4.setBackgroundColor(selectedColor);
		grid3Image5.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image6.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image7.setBackgroundColor(selectedColor);
		grid3Image8.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image9.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.VISIBLE);
	}

	/**
	 * Pattern 24: cells 1, 3, 4, 6, 7 and 9 tinted; cells 2, 5 and 8 clear.
	 */
	void applyPattern24Colors() {
		grid3Image1.setBackgroundColor(selectedColor);
		grid3Image2.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image3.setBackgroundColor(selectedColor);
		grid3Image4.setBackgroundColor(selectedColor);
		grid3Image5.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image6.setBackgroundColor(selectedColor);
		grid3Image7.setBackgroundColor(selectedColor);
		grid3Image8.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image9.setBackgroundColor(selectedColor);
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.VISIBLE);

	}

	/**
	 * Pattern 25: cells 2, 4, 6 and 8 tinted; cells 1, 3, 5, 7 and 9 clear.
	 */
	void applyPattern25Colors() {

		grid3Image1.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image2.setBackgroundColor(selectedColor);
		grid3Image3.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image4.setBackgroundColor(selectedColor);
		grid3Image5.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image6.setBackgroundColor(selectedColor);
		grid3Image7.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image8.setBackgroundColor(selectedColor);
		grid3Image9.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.VISIBLE);
	}

	/**
	 * Pattern 26: every cell but 5 tinted.
	 */
	void applyPattern26Colors() {

		grid3Image1.setBackgroundColor(selectedColor);
		grid3Image2.setBackgroundColor(selectedColor);
		grid3Image3.setBackgroundColor(selectedColor);
		grid3Image4.setBackgroundColor(selectedColor);
		grid3Image5.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image6.setBackgroundColor(selectedColor);
		grid3Image7.setBackgroundColor(selectedColor);
		grid3Image8.setBackgroundColor(selectedColor);
		grid3Image9.setBackgroundColor(selectedColor);
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.VISIBLE);
	}

	/**
	 * Pattern 27: only cell 5 tinted.
	 */
	void applyPattern27Colors() {

		grid3Image1.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image2.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image3.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image4.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image5.setBackgroundColor(selectedColor);
		grid3Image6.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image7.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image8.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image9.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.VISIBLE);
	}

	/**
	 * Pattern 28: cells 1, 2, 4, 6, 8 and 9 tinted; cells 3, 5 and 7 clear.
	 */
	void applyPattern28Colors() {

		grid3Image1.setBackgroundColor(selectedColor);
		grid3Image2.setBackgroundColor(selectedColor);
		grid3Image3.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image4.setBackgroundColor(selectedColor);
		grid3Image5.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image6.setBackgroundColor(selectedColor);
		grid3Image7.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image8.setBackgroundColor(selectedColor);
		grid3Image9.setBackgroundColor(selectedColor);
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.VISIBLE);
	}

	/**
	 * Pattern 29: cells 2, 3, 4, 6, 7 and 8 tinted; cells 1, 5 and 9 clear.
	 */
	void applyPattern29Colors() {
		grid3Image1.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image2.setBackgroundColor(selectedColor);
		grid3Image3.setBackgroundColor(selectedColor);
		grid3Image4.setBackgroundColor(selectedColor);
		grid3Image5.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image6.setBackgroundColor(selectedColor);
		grid3Image7.setBackgroundColor(selectedColor);
		grid3Image8.setBackgroundColor(selectedColor);
		grid3Image9.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.VISIBLE);
	}

	/**
	 * Pattern 30: cells 3, 6, 7, 8 and 9 tinted, the rest clear.
	 */
	void applyPattern30Colors() {
		grid3Image1.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image2.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image3.setBackgroundColor(selectedColor);
		grid3Image4.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image5.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image6.setBackgroundColor(selectedColor);
		grid3Image7.setBackgroundColor(selectedColor);
		grid3Image8.setBackgroundColor(selectedColor);
		grid3Image9.setBackgroundColor(selectedColor);
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.VISIBLE);
	}

	/**
	 * Pattern 31: cells 1, 4, 7, 8 and 9 tinted, the rest clear.
	 */
	void applyPattern31Colors() {
		grid3Image1.setBackgroundColor(selectedColor);
		grid3Image2.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image3.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image4.setBackgroundColor(selectedColor);
		grid3Image5.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image6.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image7.setBackgroundColor(selectedColor);
		grid3Image8.setBackgroundColor(selectedColor);
		grid3Image9.setBackgroundColor(selectedColor);
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.VISIBLE);
	}

	/**
	 * Pattern 32: cells 1, 2, 3, 4 and 7 tinted, the rest clear.
	 */
	void applyPattern32Colors() {
		grid3Image1.setBackgroundColor(selectedColor);
		grid3Image2.setBackgroundColor(selectedColor);
		grid3Image3.setBackgroundColor(selectedColor);
		grid3Image4.setBackgroundColor(selectedColor);
		grid3Image5.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image6.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image7.setBackgroundColor(selectedColor);
		grid3Image8.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image9.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.VISIBLE);
	}

	/**
	 * Pattern 33: cells 1, 2, 3, 6 and 9 tinted, the rest clear.
	 */
	void applyPattern33Colors() {
		grid3Image1.setBackgroundColor(selectedColor);
		grid3Image2.setBackgroundColor(selectedColor);
		grid3Image3.setBackgroundColor(selectedColor);
		grid3Image4.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image5.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image6.setBackgroundColor(selectedColor);
		grid3Image7.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image8.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image9.setBackgroundColor(selectedColor);
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.VISIBLE);
	}

	/**
	 * Pattern 8: one row with cells 1 and 3 tinted and cell 2 clear.
	 */
	void applyPattern8Colors() {
		grid1Image1.setBackgroundColor(selectedColor);
		grid1Image2.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid1Image3.setBackgroundColor(selectedColor);
		layout3x1.setVisibility(View.VISIBLE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.GONE);
	}

	/**
	 * Pattern 9: one row with only cell 3 tinted.
	 */
	void applyPattern9Colors() {
		grid1Image1.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid1Image2.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid1Image3.setBackgroundColor(selectedColor);
		layout3x1.setVisibility(View.VISIBLE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.GONE);
	}

	/**
	 * Pattern 16: cells 1, 2 and 3 of the nine tinted, the rest clear.
	 */
	void applyPattern16Colors() {
		grid3Image1.setBackgroundColor(selectedColor);
		grid3Image2.setBackgroundColor(selectedColor);
		grid3Image3.setBackgroundColor(selectedColor);
		grid3Image4.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image5.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image6.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image7.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image8.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image9.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.VISIBLE);
	}

	/**
	 * Pattern 15: cells 1, 2, 3, 7, 8 and 9 tinted, cells 4, 5 and 6 clear.
	 */
	void applyPattern15Colors() {
		grid3Image1.setBackgroundColor(selectedColor);
		grid3Image2.setBackgroundColor(selectedColor);
		grid3Image3.setBackgroundColor(selectedColor);
		grid3Image4.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image5.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image6.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image7.setBackgroundColor(selectedColor);
		grid3Image8.setBackgroundColor(selectedColor);
		grid3Image9.setBackgroundColor(selectedColor);
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.VISIBLE);
	}

	/**
	 * Pattern 14: two rows with cells 2, 4 and 6 tinted.
	 */
	void applyPattern14Colors() {
		grid2Image1.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid2Image2.setBackgroundColor(selectedColor);
		grid2Image3.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid2Image4.setBackgroundColor(selectedColor);
		grid2Image5.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid2Image6.setBackgroundColor(selectedColor);
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.VISIBLE);
		layout3x3.setVisibility(View.GONE);
	}

	/**
	 * Pattern 13: two rows with cells 1, 3 and 5 tinted.
	 */
	void applyPattern13Colors() {
		grid2Image1.setBackgroundColor(selectedColor);
		grid2Image2.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid2Image3.setBackgroundColor(selectedColor);
		grid2Image4.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid2Image5.setBackgroundColor(selectedColor);
		grid2Image6.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.VISIBLE);
		layout3x3.setVisibility(View.GONE);
	}

	/**
	 * Pattern 12: two rows with cells 1, 3, 4 and 6 tinted; cells 2 and 5 clear.
	 */
	void applyPattern12Colors() {
		grid2Image1.setBackgroundColor(selectedColor);
		grid2Image2.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid2Image3.setBackgroundColor(selectedColor);
		grid2Image4.setBackgroundColor(selectedColor);
		grid2Image5.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid2Image6.setBackgroundColor(selectedColor);
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.VISIBLE);
		layout3x3.setVisibility(View.GONE);
	}

	/**
	 * Pattern 11: two rows with cells 3 and 6 tinted.
	 */
	void applyPattern11Colors() {
		grid2Image1.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid2Image2.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid2Image3.setBackgroundColor(selectedColor);
		grid2Image4.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid2Image5.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid2Image6.setBackgroundColor(selectedColor);
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.VISIBLE);
		layout3x3.setVisibility(View.GONE);
	}

	/**
	 * Pattern 10: two rows with cells 1 and 4 tinted.
	 */
	void applyPattern10Colors() {
		grid2Image1.setBackgroundColor(selectedColor);
		grid2Image2.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid2Image3.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid2Image4.setBackgroundColor(selectedColor);
		grid2Image5.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid2Image6.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.VISIBLE);
		layout3x3.setVisibility(View.GONE);
	}

	/**
	 * Pattern 7: one row with only cell 1 tinted.
	 */
	void applyPattern7Colors() {
		grid1Image1.setBackgroundColor(selectedColor);
		grid1Image2.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid1Image3.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		layout3x1.setVisibility(View.VISIBLE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.GONE);
	}

	/**
	 * Pattern 6: three rows with cells 1, 3, 5, 7 and 9 tinted.
	 */
	void applyPattern6Colors() {
		grid3Image1.setBackgroundColor(selectedColor);
		grid3Image2.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image3.setBackgroundColor(selectedColor);
		grid3Image4.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image5.setBackgroundColor(selectedColor);
		grid3Image6.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image7.setBackgroundColor(selectedColor);
		grid3Image8.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image9.setBackgroundColor(selectedColor);
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.VISIBLE);
	}

	/**
	 * Pattern 5: two rows with cells 2 and 5 tinted.
	 */
	void applyPattern5Colors() {
		grid2Image1.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid2Image2.setBackgroundColor(selectedColor);
		grid2Image3.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid2Image4.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid2Image5.setBackgroundColor(selectedColor);
		grid2Image6.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.VISIBLE);
		layout3x3.setVisibility(View.GONE);
	}

	/**
	 * Pattern 4: one row with only cell 2 tinted.
	 */
	void applyPattern4Colors() {
		grid1Image1.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid1Image2.setBackgroundColor(selectedColor);
		grid1Image3.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		layout3x1.setVisibility(View.VISIBLE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.GONE);
	}

	/**
	 * Pattern 3: three rows with all nine cells clear.
	 */
	void applyPattern3Colors() {
		grid3Image1.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image2.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image3.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image4.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image5.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image6.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image7.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image8.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		grid3Image9.setBackgroundColor(getResources()
				.getColor(android.R.color.transparent));
		layout3x1.setVisibility(View.GONE);
		layout3x2.setVisibility(View.GONE);
		layout3x3.setVisibility(View.VISIBLE);
	}


	/**
	 * Name of the album folder under the app folder, which onCreate creates. baseDir spells the
	 * same name as a literal, so the two must change together.
	 */
	private static final String ALBUM_DIR_NAME = "9grids";

	/**
	 * Empties MediaUtils.sharedPath/temp, removing each file from the media store before deleting it. A
	 * missing folder, or a null listing, leaves everything as it is.
	 */
	void clearTempFiles() {
		String dirPath = MediaUtils.sharedPath + "/temp";
		File temp_dir = new File(dirPath);
		if (temp_dir.isDirectory()) {
			File[] files = temp_dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					// A file may vanish between the listing and this loop; the exists check skips
					// it.
					if (files[i].exists()) {
						// The media store entry is removed while the file still exists, then the
						// file is deleted.
						MediaUtils.removeFromMediaStore(this, files[i], "image/*");
						files[i].delete();
					}
				}
			}
		}

	}

	

	/**
	 * Draws mText on one line at size 50 in color, using the font loaded from the asset path font,
	 * into a bitmap just large enough plus a 30-pixel margin each way. For example a measured
	 * width of 200.3 gives (int)200.8 + 30 = 230, and ascent -46.4 with descent 12.2 gives
	 * (int)(46.4 + 12.2 + 5.5) + 30 = 94. An empty string still gives a bitmap 30 pixels wide.
	 * Typeface.createFromAsset throws for a missing font, which onActivityResult catches.
	 */
	public Bitmap renderText(String mText, int color, String font) {
		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Typeface tf = Typeface.createFromAsset(this.getAssets(),
				font);
		mPaint.setTypeface(tf);
		mPaint.setTextSize(50);
		mPaint.setColor(color);
		mPaint.setTextAlign(Paint.Align.LEFT);
		float baseline = -mPaint.ascent(); // ascent() is negative
		int width = (int) (mPaint.measureText(mText) + 0.5f) + 30; // round
		int height = (int) (baseline + mPaint.descent() + 5.5f) + 30;
		Bitmap image = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		// Text starts at x = 0 on the baseline, so the width margin lies to its right and the
		// height margin below the descent.
		canvas.drawText(mText, 0, baseline, mPaint);
		return image;
	}

	/**
	 * Needs two back presses within 1500 ms. The first only sets backPressed and shows a toast; a
	 * second inside that window closes the color panel if it is open, otherwise leaves the screen
	 * through the default back handling. The posted runnable clears the flag when the window ends.
	 */
	@Override
	public void onBackPressed() {
		if (backPressed) {
			if(this.colorDialogLayout.getVisibility()==View.VISIBLE)
			{
				this.colorDialogLayout.setVisibility(View.GONE);
			}else{
				super.onBackPressed();
			}
		} else {
			backPressed = true;
			Toast.makeText(this, "Please Tap BACK Again To Exit!",
					Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					backPressed = false;

				}
			}, 1500);
		}
	}

	/**
	 * Handles the tabs, the color panel buttons, back and create. Each tab case shows its own
	 * indicator among vframe, vcolor, vtext and vsticker and hides the other three. Every id,
	 * listed or not, ends with touchImage.refresh.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.imgcon_frame:
			findViewById(R.id.vframe).setVisibility(View.VISIBLE);
			findViewById(R.id.vcolor).setVisibility(View.INVISIBLE);
			findViewById(R.id.vtext).setVisibility(View.INVISIBLE);
			findViewById(R.id.vsticker).setVisibility(View.INVISIBLE);
			this.imageScroll.setVisibility(View.VISIBLE);
			this.colorSelectLayout.setVisibility(View.GONE);
			recycleLayout.setVisibility(View.GONE);
			break;
		case R.id.imgcon_colo:
			findViewById(R.id.vframe).setVisibility(View.INVISIBLE);
			findViewById(R.id.vcolor).setVisibility(View.VISIBLE);
			findViewById(R.id.vtext).setVisibility(View.INVISIBLE);
			findViewById(R.id.vsticker).setVisibility(View.INVISIBLE);
			imageScroll.setVisibility(View.GONE);
			this.colorSelectLayout.setVisibility(View.VISIBLE);
			recycleLayout.setVisibility(View.GONE);
			break;

		// The text tab moves the indicator but leaves the lower panels as they were, then opens
		// EditTextActivity; its result comes back to onActivityResult under code 111.
		case R.id.imgcon_txt:
			findViewById(R.id.vframe).setVisibility(View.INVISIBLE);
			findViewById(R.id.vcolor).setVisibility(View.INVISIBLE);
			findViewById(R.id.vtext).setVisibility(View.VISIBLE);
			findViewById(R.id.vsticker).setVisibility(View.INVISIBLE);
			startActivityForResult(new Intent(this, EditTextActivity.class), 111);
			break;
		case R.id.imgcon_sticker:
			findViewById(R.id.vframe).setVisibility(View.INVISIBLE);
			findViewById(R.id.vcolor).setVisibility(View.INVISIBLE);
			findViewById(R.id.vtext).setVisibility(View.INVISIBLE);
			findViewById(R.id.vsticker).setVisibility(View.VISIBLE);
			imageScroll.setVisibility(View.GONE);
			this.colorSelectLayout.setVisibility(View.GONE);
			recycleLayout.setVisibility(View.VISIBLE);
			// The adapter is set each time the tab opens; stickerAdapter stays null if the asset
			// listing failed in onCreate.
			recyclerView.setAdapter(stickerAdapter);
			break;
		
		// Takes the picker's color, closes the panel and repaints the current pattern; the custom
		// color icon is tinted with the same color in DST_ATOP mode.
		case R.id.bt_choose_clor:
			selectedColor = colorPicker.getColor();
			this.colorDialogLayout.setVisibility(View.GONE);
			selectPattern(currentPatternIndex);
			colorIcon.setColorFilter(colorPicker.getColor(),PorterDuff.Mode.DST_ATOP);
			break;
		case R.id.bt_closedialog:
			this.colorDialogLayout.setVisibility(View.GONE);
			break;
		case R.id.back:
			onBackPressed();
			break;
		case R.id.create:
			
			// The active overlay leaves edit mode before the album dialog, so no overlay is in
			// edit mode when the grid is captured later. The keyboard is then toggled on for the
			// name field.
			if (activeOverlay!=null) {
				activeOverlay.setInEdit(false);
			}
			showAlbumDialog();
		 setKeyboardVisible(true);
			break;

		
		}
		touchImage.refresh();
	}

	/**
	 * Sets up ads, widgets, folders, the color picker, the screen size, the source picture and the
	 * sticker list. The launching intent must carry a "uri" extra, read through getExtras, so an
	 * intent without extras fails here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gactivity_grid);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
				WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		sharedPreferences = getPreferences(Activity.MODE_PRIVATE);
		 interstitialAd = new InterstitialAd(this);
		 interstitialAd.setAdUnitId(getString(R.string.iid));
		// When the interstitial closes, a new one is requested unless one is already loading or
		// loaded, and the share screen stored in nextIntent is started.
		interstitialAd.setAdListener(new AdListener() {			
			@Override
			public void onAdClosed() {
				if(!interstitialAd.isLoading() && !interstitialAd.isLoaded())
				{
					AdRequest adRequest = new AdRequest.Builder().build();
				 interstitialAd.loadAd(adRequest);
				}
				startActivity(nextIntent);
			}
		});
		// First interstitial request, skipped while one is loading or already loaded.
		if(!interstitialAd.isLoading() && !interstitialAd.isLoaded())
		{
			AdRequest adRequest = new AdRequest.Builder().build();
		 interstitialAd.loadAd(adRequest);
		}
		final AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		// The banner asks again for an ad after each load failure.
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
		});

		// findViews must run before the two lines below, which read fields it fills.
		findViews();
		currentPattern = patternImage1;
		currentColorView = colorSelect1;
		
		 // baseDir is external storage, then the app name, then 9grids. The two mkdir calls below
		 // build that path one level at a time, since mkdir makes only the last folder.
		 baseDir=Environment.getExternalStorageDirectory().toString() + "/"
				+ getString(R.string.app_name) + "/9grids";
		File file = new File(Environment.getExternalStorageDirectory()
				.toString() + "/" + getString(R.string.app_name));
		if (!file.exists()) {
			file.mkdir();
		}
		File gridsDir = new File(file.getPath() + "/" + ALBUM_DIR_NAME);
		if (!gridsDir.exists()) {
			gridsDir.mkdir();
		}
		
		// Links the SV and opacity bars to the picker, so they adjust the color it returns to
		// Choose.
		colorPicker.addSVBar(svBar);
		colorPicker.addOpacityBar(opacityBar);
		
		overlayViews = new ArrayList<>();
		Point screenSizePoint = new Point();
		WindowManager wm = getWindowManager();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Your Photo Creating...");
		
		// On Honeycomb and later the size comes from Display.getSize; older versions use the
		// deprecated getWidth and getHeight.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			Display display = wm.getDefaultDisplay();
			display.getSize(screenSizePoint);
			screenWidth = screenSizePoint.x;
			screenHeight = screenSizePoint.y;
		} else {
			@SuppressWarnings("deprecation")
			Display displayOld = wm.getDefaultDisplay();
			screenWidth = displayOld.getWidth();
			screenHeight = displayOld.getHeight();
		}

		String uri = getIntent().getExtras().getString("uri");
		touchImage.setImageURI(Uri.parse(uri));
		// Starting color for tinted cells, used until a swatch or the picker changes it.
		selectedColor = getResources().getColor(R.color.dd);
		// Sizes the grid for one row, matching the starting pattern number 1.
		layoutOneRow();
		// Both touch listeners take the active overlay out of edit mode and return false, so the
		// touch is not consumed and still reaches the view's own handling.
		sizeViewLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(activeOverlay!=null)
				{
					activeOverlay.setInEdit(false);
				}
				return false;
			}
		});
		touchImage.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(activeOverlay!=null)
				{
					activeOverlay.setInEdit(false);
				}
				return false;
			}
		});
		// If the asset listing throws, stickerUrls and stickerAdapter stay null.
		try {
			stickerUrls = loadStickerUrls();
			stickerAdapter  = new FilterAdapter(this, stickerUrls);
		} catch (Exception e) {}
		
	}
	/**
	 * index must be valid for stickerUrls. Decoding runs in the background, and the result goes
	 * through MediaUtils.thumbnail, where null means the asset could not be read.
	 */
	public void loadSticker(final int index) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				MediaUtils.thumbnail = loadAssetBitmap(NineGridActivity.this,
						stickerUrls[index].replace("file:///android_asset/", ""));
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// onPostExecute runs on the main thread, where addOverlayView can add the new view
				// to the grid.
				if (MediaUtils.thumbnail != null) {
					addOverlayView();
				} else {
					Toast.makeText(NineGridActivity.this, "Try Again to select Your  !",
							Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
    }
	/**
	 * Opens filename inside the app assets and decodes it. An IOException from opening or reading
	 * gives null, and decodeStream also returns null for data it cannot decode.
	 */
	public static Bitmap loadAssetBitmap(Context context, String filename){
	    AssetManager manager = context.getAssets();
	    InputStream in;
	    Bitmap bitmap = null;
	    try {
	        in = manager.open(filename);
	        bitmap = BitmapFactory.decodeStream(in);
	        in.close();
	    } catch (IOException e) {
	       
	    }
	    return bitmap;
	}
	  
	/**
	 * Private preferences of this activity, obtained in onCreate.
	 */
	SharedPreferences sharedPreferences;
	/**
	 * Folder in which albums are created, built in onCreate and joined with the album name by
	 * createAlbum.
	 */
	String baseDir;
	/**
	 * True during the 1500 ms after a first back press.
	 */
	boolean backPressed = false;
	String keyPrefix = "ctn";
	/**
	 * Tile number used in file names. saveGridImages resets it to 0 when it finishes, so the next
	 * album starts again at Square_1.
	 */
	int saveCounter = 0;

	/**
	 * Captures source and cuts it into rows x columns tiles of equal size, writing each as a JPEG
	 * at quality 100 into albumDir, row by row from left to right. For a 1080 x 720 capture with 2
	 * rows and 3 columns the tiles are 360 x 360, taken at x 0, 360 and 720 and y 0 and 360, and
	 * saved as Square_1 to Square_6.
	 */
	private void saveGridImages(RelativeLayout source, int counter) {
		Bitmap sourceBitmap = captureView(source);
		// Bitmap of the same size as the capture, from which every tile is cut.
		final Bitmap sbm=Bitmap.createScaledBitmap(sourceBitmap,  sourceBitmap.getWidth(), sourceBitmap.getHeight(), true);
			
		// Tile size by integer division; any remainder pixels at the right or bottom edge are left
		// out of the tiles.
		final int height = sourceBitmap.getHeight() / rows;
		final int width = sourceBitmap.getWidth() / columns;
		
		int y = 0, x = 0;
		for (int i = 0; i < rows; i++) {
			x = 0;
			for (int j = 0; j < columns; j++) {
					
				// Final copies of the running offsets, so the anonymous task can read them.
				final int tileX = x;
				final int tileY = y;
				// The task runs at once on this worker thread, so each tile is written before
				// SaveGridTask opens the share screen.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						OutputStream fOutputStream = null;
						try {
							
								// Files are named Square_1, Square_2 and so on from the shared
								// saveCounter, which is incremented as each tile is written.
								File file = new File(albumDir, "Square_" + (++saveCounter) + ".jpg");

								fOutputStream = new FileOutputStream(file);
									// Tile bounds stay inside sbm, because width times columns and
									// height times rows never exceed its size.
									Bitmap bm=Bitmap.createBitmap(sbm,tileX,tileY,width, height);
									bm.compress(Bitmap.CompressFormat.JPEG,
											100, fOutputStream);
									// Each saved tile is reported to the media store so it is
									// indexed.
									MediaUtils.notifyMediaStore(NineGridActivity.this, file, "image/*");
									fOutputStream.flush();
									fOutputStream.close();
									
								} catch (Exception e) {
								e.printStackTrace();
								// On failure the stream is closed if it was opened. The number was
								// already taken by the increment, so later tiles keep their own
								// numbers.
								if (fOutputStream != null) {
									try {
										fOutputStream.close();
									} catch (IOException e1) {
										e1.printStackTrace();
									}
								}
							}
						return null;
					}
				
					@Override
					protected void onPostExecute(Void result) {	
						super.onPostExecute(result);
						
					}
				}.doInBackground();
				// x steps by one tile per column and resets at the start of each row, while y
				// steps by one tile per row.
				x += width;
			
			}
			y += height;
		}
		saveCounter = 0;
	}
	  /**
	   * Shows the interstitial when one is loaded, leaving the start of the next screen to its
	   * onAdClosed callback through nextIntent; otherwise starts intent at once. When called from
	   * SaveGridTask, intent and nextIntent are the same object.
	   */
	  private void launchNext(Intent intent)
	  {		 
		  if(interstitialAd!=null && interstitialAd.isLoaded())
		  {
			  interstitialAd.show();
		  }
		  else
		  {
			  startActivity(intent);
		  }
	  }
	  
	  /**
	   * Wraps MediaUtils.thumbnail in a StickerView sized to fill sizeViewLayout, so it lies inside the
	   * captured area and is cut with the grid. The new overlay becomes the only one in edit mode.
	   */
	  private void addOverlayView()
	  {
		  final StickerView overlay = new StickerView(this);
			overlay.setBitmap(MediaUtils.thumbnail);
			overlay.setOperationListener(new StickerView.OperationListener() {

				@Override
				public void onDeleteClick() {
					// Delete removes the overlay both from overlayViews and from the grid
					// container.
					overlayViews.remove(overlay);
					sizeViewLayout.removeView(overlay);
				}

				@Override
				public void onEdit(StickerView target) {
					// Moves edit mode from the current overlay to target and stores target's
					// bitmap in MediaUtils.placeholder. activeOverlay is not null here, since
					// addOverlayView sets it before any overlay can be touched.
					NineGridActivity.this.activeOverlay.setInEdit(false);
					NineGridActivity.this.activeOverlay=target;
					NineGridActivity.this.activeOverlay.setInEdit(true);
					MediaUtils.placeholder = NineGridActivity.this.activeOverlay.getBitmap();
				}

				@Override
				public void onTop(StickerView target) {
					// Moves target to the end of overlayViews unless it is already last, recording
					// its old index in overlayIndex. Example: with three overlays and target at
					// index 0, it is removed and appended, giving the order 1, 2, 0. The child
					// order inside sizeViewLayout is left unchanged here.
					int i = overlayViews.indexOf(target);
					if (i != overlayViews.size() - 1) {
						overlayIndex = i;
						StickerView lastTarget = (StickerView) NineGridActivity.this
								.overlayViews.remove(i);
						NineGridActivity.this.overlayViews.add(
								NineGridActivity.this.overlayViews.size(),
								lastTarget);
					}
				}
			});
			// MATCH_PARENT in both directions, so the overlay view covers the whole grid area.
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			sizeViewLayout.addView(overlay, layoutParams);
			overlayViews.add(overlay);
			setActiveOverlay(overlay);
	  }
	  
	  /**
	   * Takes the previous overlay, if any, out of edit mode and puts mOverlay into it, so this
	   * path leaves at most one overlay in edit mode.
	   */
	  private void setActiveOverlay(StickerView mOverlay)
	  {
		  if(this.activeOverlay!=null)
		  {
			  this.activeOverlay.setInEdit(false);
		  }
		  this.activeOverlay = mOverlay;
		  this.activeOverlay.setInEdit(true);
	  }
}
