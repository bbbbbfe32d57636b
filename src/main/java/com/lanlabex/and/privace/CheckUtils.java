/*
 * Converts dp sizes to pixels for the current screen density and uses them to build centred
 * LinearLayout parameters and rounded, state-dependent backgrounds drawn in code. It also reads
 * and writes a user name and two one-time alert flags in the private "userInfo" preferences file.
 * Every method goes through the Context given to the constructor, for display metrics or
 * preferences, so an instance needs a live Context before any call.
 */
package com.lanlabex.and.privace;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.widget.LinearLayout.LayoutParams;

public class CheckUtils {
	private Context context;
	public CheckUtils(Context context){
		this.context = context;
	}
	
	/**
	 * Positive dp values are multiplied by the display density and rounded by adding 0.5 before
	 * truncation, e.g. 0.6 dp at density 2.0 gives 1.2 + 0.5 = 1.7, which becomes 1 px. Zero and
	 * negative values skip scaling and come back unchanged, so MATCH_PARENT (-1) and WRAP_CONTENT
	 * (-2) pass through as layout constants.
	 */
	public int dip2px(float dpValue){
		if (dpValue <= 0) {
			return (int)dpValue;
		}
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
	
	public LayoutParams createLayoutParams(int w, int h){
		// Delegates with all-zero margins, so the result is still centred and converted from dp.
		return createLayoutParams(w, h, 0, 0, 0, 0);
	}
	
	public LayoutParams createLayoutParams(int w, int h, int left, int top, int right, int bottom){
		// Width, height and all four margins are given in dp and each is converted through dip2px,
		// so -1 and -2 may be used as size constants.
		LayoutParams params = new LayoutParams(dip2px(w), dip2px(h));
		params.setMargins(dip2px(left), dip2px(top), dip2px(right), dip2px(bottom));
		params.gravity = Gravity.CENTER;
		return params;
	}
	
	public void saveUserName(String userName){
		// All five preference methods share the "userInfo" file; commit writes synchronously and
		// its success result is ignored.
		SharedPreferences prefs = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		editor.putString("userName", userName);
		editor.commit();
	}
	
	public String getUserName(){
		SharedPreferences prefs = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Returns an empty string until saveUserName has stored a value.
		return prefs.getString("userName", "");
	}
	
	public void showedLoginAlert(){
		SharedPreferences prefs = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// Stores false once, so isFirstShowLoginAlert turns false from then on.
		editor.putBoolean("isFirstShowLoginAlert", false);
		editor.commit();		
	}
	
	public boolean isFirstShowLoginAlert(){
		SharedPreferences prefs = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		// Defaults to true, so it reports true until showedLoginAlert has run.
		return prefs.getBoolean("isFirstShowLoginAlert", true);
	}
	
	public void showedPayAlert(){
		SharedPreferences prefs = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		// Same one-time pattern as the login flag, under its own key.
		editor.putBoolean("isFirstShowPayAlert", false);
		editor.commit();		
	}
	
	public boolean isFirstShowPayAlert(){
		SharedPreferences prefs = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		return prefs.getBoolean("isFirstShowPayAlert", true);
	}
	
	public Drawable getBackground() {
		// Stroke width of 0.6 dp goes through dip2px, so at density 1.0 it rounds down to 1 px
		// (0.6 + 0.5 = 1.1).
		int formWidth=dip2px(0.6f);
		int formRadius=dip2px(5);
		int formColor=Color.parseColor("#D4D4D4");
		int formFillColor=Color.parseColor("#FFFFFF");
		GradientDrawable gd = new GradientDrawable();//创建drawable
		gd.setColor(formFillColor);
		gd.setCornerRadius(formRadius);
		gd.setStroke(formWidth, formColor);
		return gd;
	}
	
	public Drawable getRightBackground() {
		int btnRadius= dip2px(3) ;
		int btnPressColor= Color.parseColor("#0d9be1");
		int btnFillColor= Color.parseColor("#26adf0");
		GradientDrawable pd = new GradientDrawable();//创建drawable
		pd.setColor(btnPressColor);
		pd.setCornerRadius(btnRadius);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(btnFillColor);
		gd.setCornerRadius(btnRadius);
		StateListDrawable sd = new StateListDrawable();
		// The pressed entry is added first, so a pressed view matches it before the later entry.
		sd.addState(new int[]{android.R.attr.state_pressed}, pd);
		sd.addState(new int[]{-android.R.attr.state_enabled}, gd);
		return sd;
	}
	
	public Drawable getWrongBackground() {
		int btnRadius= dip2px(3) ;
		int btnPressColor= Color.parseColor("#969696");
		int btnFillColor= Color.parseColor("#CCCCCC");
		GradientDrawable pd = new GradientDrawable();//创建drawable
		pd.setColor(btnPressColor);
		pd.setCornerRadius(btnRadius);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(btnFillColor);
		gd.setCornerRadius(btnRadius);
		StateListDrawable sd = new StateListDrawable();
		// Uses the same state order as getRightBackground, with grey colours in place of blue.
		sd.addState(new int[]{android.R.attr.state_pressed}, pd);
		sd.addState(new int[]{-android.R.attr.state_enabled}, gd);
		return sd;
	}
	
	public Drawable getEditViewBackground() {
		int btnStrokeWidth= dip2px(0.5f) ;
		int btnRadius= dip2px(3) ;
		int btnStrokeFocusColor= Color.parseColor("#969696");
		int btnStrokeFillColor= Color.parseColor("#CCCCCC");
		int btnFillColor= Color.parseColor("#FFFFFF");
		GradientDrawable pd = new GradientDrawable();//创建drawable
		pd.setColor(btnFillColor);
		pd.setCornerRadius(btnRadius);
		pd.setStroke(btnStrokeWidth, btnStrokeFocusColor);
		GradientDrawable gd = new GradientDrawable();
		gd.setColor(btnFillColor);
		gd.setCornerRadius(btnRadius);
		gd.setStroke(btnStrokeWidth, btnStrokeFillColor);
		StateListDrawable sd = new StateListDrawable();
		// Focused and not-focused entries cover every state, so the view always shows a white fill
		// whose border colour changes with focus.
		sd.addState(new int[]{android.R.attr.state_focused}, pd);
		sd.addState(new int[]{-android.R.attr.state_focused}, gd);
		return sd;
	}
	
}
