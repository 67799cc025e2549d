/*
 * Runs handwriting recognition on a background thread each time the view reports a new stroke, and
 * hands the recognized string to a listener. The stroke callback runs on the view's side: under
 * the shared lock it raises strokeAdded, wakes the worker, flushes the engine and marks any
 * in-flight result stale. The worker waits on the same lock, clears both flags and queries the
 * session's recognizer with the view's current strokes. It delivers a result only if no newer
 * stroke arrived meanwhile. shutdown clears running and wakes the worker so that run returns.
 */
package app.handwriting;

import app.backup.SafeNativeHandle;

import com.melnofen.akebifree.views.HandwritingView;
import com.melnofen.akebimodel.swig.EngineHandle;
import com.melnofen.akebimodel.swig.LookupHandle;

public class RecognitionThread extends Thread
{
    private EngineHandle engine;
    
    private final HandwritingView view;
    private final Object lock = new Object();
    // Set when a stroke is added to the handwriting area
    private boolean strokeAdded = false;
    private boolean running = true;
    private ResultListener listener = null;
    /**
     * Cleared when the worker takes a job and set again by any later stroke; if still set after a
     * lookup, that result is outdated and is dropped.
     */
    private boolean resultStale;
    
    public RecognitionThread(HandwritingView view)
    {
        super();
        this.view = view;
        view.setOnStrokeAddedListener(new HandwritingView.StrokeListener()
        {
            @Override
            public void onStrokeAdded(HandwritingView view)
            {
                
                synchronized (lock)
                {
                    strokeAdded = true;
                    lock.notifyAll();
                    SafeNativeHandle.requireValid(engine);
                    engine.flush();
                    resultStale = true;
                }
                
            }
        });
    }
    
    public void shutdown()
    {
        running = false;
        synchronized (lock)
        {
            lock.notifyAll();
        }
    }
    
    public void setListener(ResultListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    public void run()
    {
        engine = EngineHandle.create();
        while (running)
        {
            
            try
            {
                // Wait until a stroke has been added
                synchronized (lock)
                {
                    
                    // Waiting only when no stroke is pending means a stroke added while the worker
                    // was busy is not lost: the worker skips the wait and recognizes at once.
                    if (!strokeAdded)
                    {
                        lock.wait();
                    }
                    strokeAdded = false;
                    resultStale = false;
                }
                // shutdown notifies the lock, so a waiting worker wakes with running false and
                // leaves here without a lookup.
                if (!running)
                {
                    return;
                }
                
                LookupHandle recognizer = ServiceProvider.getRecognizer(view.getContext());
                
                // Without a session the thread ends, and later strokes get no result.
                if (recognizer == null)
                {
                    return;
                }
                
                
                String result = recognizer.lookup(view.getNativeStrokes(), 33L);
                
                
                // Read into a local so the null check and the call use the same listener, even if
                // setListener runs concurrently.
                ResultListener listener = this.listener;
                if (listener != null && !resultStale)
                {
                    listener.onResult(result);
                }
            }
            catch (InterruptedException e)
            {
                // Ignore
            }
        }
    }
    
    public interface ResultListener
    {
        void onResult(String character);
    }
}
