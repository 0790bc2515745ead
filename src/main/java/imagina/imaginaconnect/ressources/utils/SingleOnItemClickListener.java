/*
 * Item click listener that forwards a click to itemClicked only if more than threshold
 * milliseconds (500 by default) have passed since the last forwarded click, so rapid repeat taps
 * are dropped.
 */
package imagina.imaginaconnect.ressources.utils;

import android.view.View;
import android.widget.AdapterView;

public abstract class SingleOnItemClickListener implements AdapterView.OnItemClickListener
{

    private long lastTimeClicked = 0;
    private long threshold = 500;

    public SingleOnItemClickListener()
    {

    }

    public SingleOnItemClickListener( long threshold )
    {
        this.threshold = threshold;
    }


    @Override
    public void onItemClick( AdapterView<?> parent , View view , int position , long id )
    {
        // With a threshold of 500 and a last click at 1000 ms, a click at 1500 is dropped and one
        // at 1501 passes.
        if( lastTimeClicked + threshold < System.currentTimeMillis() )
        {
            lastTimeClicked = System.currentTimeMillis();
            itemClicked( parent , view , position , id );
        }
    }

    protected abstract void itemClicked( AdapterView<?> parent, View view, int position, long id);

}
