/*
 * Feeds a news grid from MultiplayerManager2's session peer list, read again on each call, and
 * binds each Message's title and description into a StyledLayout row.
 */
package eu.dalnovel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import unnamed.Message;
import unnamed.MultiplayerManager2;
import unnamed.StyledLayout;

//a simple adapter for the newsfeed
public class NewsAdapter extends BaseAdapter{
    public Message placeholderItem;
    public String layoutName;

    public NewsAdapter(String pLayoutName){
        layoutName=pLayoutName;
        placeholderItem=new Message();
    }
    @Override
    public int getCount(){
        return MultiplayerManager2.instance.getSessionPeers().size();
    }

    @Override
    public Object getItem(int pPosition){
        final ArrayList entries=MultiplayerManager2.instance.getSessionPeers();
        // Positions past the end, as when the list shrank after getCount, get the blank
        // placeholder Message.
        return pPosition<entries.size()?(Message)entries.get(pPosition):placeholderItem;
    }

    @Override
    public long getItemId(int pPosition){
        // The id is only the position, so ids shift when the list changes.
        return pPosition;
    }

    @Override
    public View getView(int pPosition, View pView, ViewGroup pParent){
        final ArrayList entries=MultiplayerManager2.instance.getSessionPeers();
        final Message msg=pPosition<entries.size()?(Message)entries.get(pPosition):placeholderItem;
        StyledLayout layout=(StyledLayout)pView;
        // Reuses the recycled view when one is given; otherwise it builds one from layoutName.
        if(layout==null){
            layout=new StyledLayout(pParent.getContext(),layoutName);
        }
        layout.refreshTopSlot(msg.titleRes,msg.title);
        layout.refreshBottomSlot(msg.descriptionRes,msg.description);
        return layout;
    }
}
