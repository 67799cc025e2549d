/*
 * Sets the text locale of a Paint or TextView to Japanese on API 17 and above, and does nothing on
 * older versions. The version-specific implementation is created on first use and kept for the
 * rest of the process.
 */
package app.ui.view;

import android.annotation.TargetApi;
import android.graphics.Paint;
import android.os.Build;
import android.widget.TextView;

import java.util.Locale;

public class TextLocale {
	
    private static BaseImpl impl;
    
    /**
     * Chosen lazily because setTextLocale exists only from API 17; BaseImpl's methods are empty.
     */
    private static void ensureImpl() {
    	if (impl == null) {
            int apiLevel = Build.VERSION.SDK_INT;
            impl = apiLevel < 17 ? new BaseImpl()
                    : new ApiLevel17Impl();
        }
    }
    
    public static void setPaintLocale(Paint paint) {
		ensureImpl();
    	// Always Japanese, whatever the device locale is.
    	impl.setLocale(Locale.JAPANESE, paint);
    }
    
    public static void setViewLocale(TextView view) {
		ensureImpl();
    	impl.setLocale(Locale.JAPANESE, view);
    }
    
    private static class BaseImpl {
    	public void setLocale(Locale locale, Paint paint) {}
    	
    	public void setLocale(Locale locale, TextView view) {}
    }
    
    @TargetApi(17)
	private static class ApiLevel17Impl extends BaseImpl {
        @Override
        public void setLocale(Locale locale, Paint paint) {
            paint.setTextLocale(locale);
        }
        
        @Override
        public void setLocale(Locale locale, TextView view) {
            view.setTextLocale(locale);
        }
    }
}
