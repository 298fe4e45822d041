/*
 * Turns single taps on an attached FrameLayout into click-through navigation for the current ad.
 * setAdUrl stores the ad's click URL, or null. attachTo sends the view's touch events to a
 * GestureDetector. On a single tap, the URL is offered to every registered Listener, and if none
 * reports it handled, an ACTION_VIEW intent opens it. The URL is read at tap time, so setAdUrl and
 * attachTo may be called in either order.
 */
package com.cytevan.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.concurrent.CopyOnWriteArraySet;

public class ClickController {
    
    private GestureDetector gestureDetector;
    /**
     * Dropping duplicates means each listener is asked once per tap, and its snapshot iteration
     * allows changes to the set during a tap.
     */
    protected CopyOnWriteArraySet<Listener> listeners;
    protected Context context;
    protected FrameLayout view;
    
    protected String url;
    
    public interface Listener {
        public boolean onUrlClicked(String url);
    }
    
    public ClickController(Context context) {
        
        this.context = context;
        
        this.listeners = new CopyOnWriteArraySet<Listener>();
                
        this.gestureDetector= new GestureDetector(context, new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                // Taken only while there is a click URL, so that the tap's later events come here.
                return ClickController.this.url != null;
            }

            @Override
            public void onShowPress(MotionEvent e) {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (ClickController.this.url != null && !ClickController.this.url.isEmpty()) {
                    String newUrl = ClickController.this.url;
                    if (!newUrl.startsWith("http://") && !newUrl.startsWith("https://")) {
                        newUrl = "http://"+newUrl;
                    }
                    boolean isHandled = false;
                    // Every listener is asked even after one returns true; a single true is enough
                    // to stop the intent from being started.
                    for (Listener l : ClickController.this.listeners) {
                        if (l.onUrlClicked(newUrl)) {
                            isHandled = true;
                        }
                    }
                    if (!isHandled) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(newUrl));
                        ClickController.this.context.startActivity(intent);
                    }
                }
                
                // Returns false whether or not a URL was opened.
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2,
                    float distanceX, float distanceY) {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2,
                    float velocityX, float velocityY) {
                return false;
            }
            
        });
    }
    
    public void addListener(Listener l) {
        if (l == null) throw new IllegalArgumentException("The listener cannot be null");
        this.listeners.add(l);
    }
    
    /**
     * Only the latest ad's URL is kept; each call replaces the previous one.
     */
    public void setAdUrl(Ad ad) {
        String newUrl;
        // A null ad or a null or empty getClickThroughUrl() value clears the click URL.
        if (ad == null || (newUrl = ad.getClickThroughUrl()) == null || newUrl.isEmpty()) {
            newUrl = null;
        }
        this.url = newUrl;
    }
    
    public void attachTo(FrameLayout view) {
        this.view = view;
        // A null view is only stored, and no touch listener is installed.
        if (view != null)
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                        return ClickController.this.gestureDetector.onTouchEvent(event);
                }
            });
    }
}
