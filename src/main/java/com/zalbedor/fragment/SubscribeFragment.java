/*
 * Shows a list whose first row is a fixed link to another screen and whose other rows each hold a
 * picture, a title and up to three news entries, each with a picture, subject, date and video
 * marker. All list data sits in the subscribe_xmlHandle object `handler`, which the adapter, the
 * click listeners and loadHandler share. Results come back as messages to loadHandler: what 200
 * from CacheImage picture loads, 500 from android_WebService after main_run, and 800 from
 * CacheFile_v2 page loads. Each message either adds data to `handler` and refreshes the adapter,
 * or updates the tip and waiting views. onCreate must run before onCreateView, because getView
 * needs cacheImage; init must run before any message arrives, because loadHandler reads handler,
 * adapter and the views.
 */
package com.zalbedor.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalbedor.XmlHandler.subscribe_xmlHandle;
import com.zalbedor.app.inLiuzhou_interface;
import com.zalbedor.inLiuzhou.R;
import com.zalbedor.model.bundle_main;
import com.zalbedor.model.cache_main;
import com.zalbedor.news.news_info;
import com.zalbedor.news.news_single_list;
import com.zalbedor.news.subscribe_news;
import com.zalbedor.tools.BaseTools;
import com.zalbedor.tools.CacheFile_v2;
import com.zalbedor.tools.CacheImage;
import com.zalbedor.tools.android_WebService;
import com.zalbedor.tools.inLiuzhou_global;
import com.views.PageIndicatorView;

import java.io.InputStream;

public class SubscribeFragment extends Fragment implements inLiuzhou_interface {
       
        /**
         * Waiting panel, hidden by hide_waiting. Its image is swapped for the no_subscribe picture
         * when a 500 reply has arg1 -1 and arg2 999.
         */
        LinearLayout waitLinearLayout;
        ImageView waitImageView;
        
        //网络状态
        LinearLayout netStateConnect;   
        /**
         * The network-state views are found in init; of them, only netStateConnect is touched
         * again, when hide_waiting hides it.
         */
        ProgressBar netStateProgress;
        ImageView netStateTipString;
        
        //状态显示
        FrameLayout stateFrameLayout;
        /**
         * Tip bar parts, driven by show_tips: the text view holds the message, and the frame
         * itself may become clickable.
         */
        TextView stateFrameLayout_textview;
        ImageView stateFrameLayout_imageview;
        
        //网络技术
        android_WebService android_web;
        
        /**
         * Found in init and given the adapter, a fixed click listener and a long-click listener;
         * loadHandler adds its scroll listener later.
         */
        ListView  actualListView;
        
        //业务操作
        public CreateAdapter adapter ;
        
        /**
         * Picture cache used by getView, by the scroll listener (lock/unlock) and by
         * lis_news_info; created in onCreate.
         */
        CacheImage cacheImage;
        
        /**
         * First and last row indexes on screen, rewritten by onScroll each time the list moves.
         */
        int _start_index,_end_index;
        
        @Override
        public void onCreate(Bundle savedInstanceState) {
                // Built before super.onCreate, using the attached activity, so it exists before
                // any getView call needs it.
                cacheImage = new CacheImage("/CacheImage/", getActivity());
                super.onCreate(savedInstanceState);
        }

        /**
         * The no-argument Handler constructor binds this handler to the Looper of the thread that
         * builds the fragment, so handleMessage and its view updates run on that thread.
         */
        Handler loadHandler = new Handler() 
        {
                public void handleMessage(Message msg) 
                {
                        switch (msg.what) 
                        {
                                // A picture load has finished. msg.obj is a cache_main holding the
                                // target ImageView, the requested url and the bitmap, which is
                                // null on failure.
                                case 200:
                                {
                                        cache_main _cache = (cache_main)msg.obj;                    
                                        // getView sets each ImageView's tag to the url it last
                                        // asked for. If a row was recycled, the tag holds the new
                                        // url, so a late result is dropped: a view tagged B
                                        // ignores the result for A.
                                        String imageUrlTag = (String)_cache.imageview.getTag();
                                        if (imageUrlTag.equals(_cache.url)) 
                                        {
                                                if(_cache.bitmap==null)
                                                {
                                                        _cache.imageview.setImageDrawable(getResources().getDrawable(R.drawable.ico_small)); 
                                                        // The view id is reused as a load-result marker: -1
                                                        // after a failed load, 1 after a successful one.
                                                        _cache.imageview.setId(-1);
                                                }
                                                else
                                                {
                                                        _cache.imageview.setImageBitmap(_cache.bitmap);
                                                        _cache.imageview.setBackgroundColor(Color.TRANSPARENT);
                                                        _cache.imageview.setId(1);
                                                }
                                        }
                                }
                                        break;
                                // Reply to Get_User_Subscribe from main_run. arg2 picks the
                                // tip-bar action; arg1 and obj carry the data outcome.
                                case 500:                                      
        
                                        switch(msg.arg2)
                                        {
                                                case -1: 
                                                        // reload has an empty body here, so arg2 of -1
                                                        // leaves the tip bar as it is.
                                                        reload(0);
                                                        break;
                                                case 0:
                                                	show_tips("网络中断，请检查网络设置！", null);
                                                        break;
                                                default:
                                                        // Any arg2 other than -1 or 0 hides the tip bar.
                                                        show_tips(null, null);
                                                        break;
                                        }
        
                                        // arg1 of -1 means no list data. Only with arg2 999 does
                                        // the waiting image change, and the waiting panel stays
                                        // visible because hide_waiting is not called on this path.
                                        if(msg.arg1==-1)
                                        {
                                                if(msg.arg2==999)
                                                {
                                                        if(waitImageView!=null)
                                                        {
                                                                waitImageView.setImageResource(R.drawable.no_subscribe);
                                                        }
                                                }
                                        }
                                        else
                                        {
                                                if(msg.obj !=null)
                                                {
                                                        CacheFile_v2 f = new CacheFile_v2("", getActivity());
                                                        try{
                                                                // The reply is text. It is turned into a stream,
                                                                // parsed by handler.readXML, and the parsed object,
                                                                // if any, is appended with ADD_Object.
                                                                InputStream _InputStream = f.StringTOInputStream(msg.obj.toString());
                                                                Object obj = handler.readXML(_InputStream);
                                                                if (obj != null) {
                                                                        handler.ADD_Object(obj);
                                                                
                                                                }  
                                                                
                                                                // Runs even when readXML returned null, so the list
                                                                // is redrawn from whatever `handler` already holds.
                                                                adapter.notifyDataSetChanged();
                                                           }
                                                         catch(Exception e)
                                                          {
                                                                  e.printStackTrace();
                                                          }
                                                }
                                                // Outside the try, so the waiting views are hidden
                                                // even when parsing throws.
                                                hide_waiting();
                                        }
                                        break;
                                       
                                // Page reply from CacheFile_v2.Get_File, started by load_all_sub.
                                // obj, if present, is already a parsed object, so it is added
                                // directly.
                                case 800:                                      
                                        if(msg.obj !=null)
                                        {
                                                handler.ADD_Object(msg.obj);
                                        }
        
                                        // Unlike the 500 case, any arg2 other than -1, 1 or 0
                                        // leaves the tip bar untouched.
                                        switch(msg.arg2)
                                        {
                                                case -1:                                               
                                                        reload(0);
                                                        break;
                                                case 1:
                                                        show_tips(null, null);
                                                        break;
                                                case 0:
                                                	show_tips("网络中断，请检查网络设置！", null);
                                        }
        
                                        // Only a reply with arg1 other than -1 clears isLoad.
                                        // After a reply with arg1 -1, isLoad stays 1 and the
                                        // scroll listener starts no more page loads.
                                        if(msg.arg1!=-1)
                                        {               
                                                if(adapter!=null){adapter.notifyDataSetChanged();}
                                                isLoad = 0;
                                        }
        
                                        // With arg1 of 1, a new scroll listener replaces any
                                        // earlier one, and the waiting views are hidden.
                                        if(msg.arg1==1)
                                        {                                              
                                                actualListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                                                        @Override
                                                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                                                                switch(scrollState) 
                                                                {
                                                                // cacheImage is locked in both moving states, fling
                                                                // and touch scroll, and unlocked only when the list
                                                                // comes to rest.
                                                                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                                                                        cacheImage.lock();
                                                                        break;
                                                                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                                                                        
                                                                        cacheImage.unlock();
                                                                
                                                                        // getCount includes the fixed first row, so this
                                                                        // test means the last data row is on screen. With 10
                                                                        // entries, count is 11 and the test asks for
                                                                        // position 10.
                                                                        if (view.getLastVisiblePosition() == view.getCount()- 1) 
                                                                        {
                                                                                // isLoad stops a second page request while one is
                                                                                // still pending. page is advanced before the call,
                                                                                // so the first load from scrolling asks for page 2.
                                                                                if(isLoad == 0)
                                                                                {
                                                                                        isLoad = 1;
                                                                                        page++;
                                                                                        // A duration of 0 is Toast.LENGTH_SHORT.
                                                                                        Toast.makeText(getActivity(),"正在加载下一页!",0).show(); 
                                                                                        
                                                                                        load_all_sub(page);                     
                                                                                }                                         
                                                                        }
                                                                        int _FirstVisiblePosition = view.getFirstVisiblePosition();
        
                                                                        break;
                                                                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:  
                                                                        cacheImage.lock();
                                                                        break;
                                                                }
                                                        }
                                                        @Override
                                                        public void onScroll(AbsListView view, int firstVisibleItem,
                                                                        int visibleItemCount, int totalItemCount) {
                                                                // Example: with firstVisibleItem 3, visibleItemCount
                                                                // 5 and totalItemCount 6, the end index is 7, which
                                                                // is clamped to 5.
                                                                _start_index = firstVisibleItem;
                                                                _end_index = firstVisibleItem + visibleItemCount - 1;
                                                                if (_end_index >= totalItemCount) 
                                                                {
                                                                        _end_index = totalItemCount - 1;
                                                                }
                                                        }
                                                });
                                                hide_waiting();
                                        }
        
                                        // Checked after every 800 reply, and after the arg2
                                        // switch, so a set my_bundle_main shows the bar again even
                                        // if arg2 of 1 just hid it, and makes it clickable.
                                        if(handler.my_bundle_main!=null)
                                        {
                                                show_tips(handler.my_bundle_main.subject, handler.my_bundle_main);
                                        }
                                        break;
                        }
                        super.handleMessage(msg);
                }
        };
        
        /**
         * Binds handler.subscribe_main to the rows, with one extra fixed row at position 0. Row
         * views are reused through ViewHolder tags.
         */
        public class CreateAdapter extends BaseAdapter{
                
                private Context mcontext = null;
                private LayoutInflater inflater;  
                public CreateAdapter(Context _context)
                {
                        mcontext = _context;
                        inflater = LayoutInflater.from(mcontext);              
                }
                @Override
                public int getCount() 
                {
                        // One more than the entry count, for the fixed first row. An empty list
                        // still shows that row.
                        return handler.subscribe_main.size()+1;
                }
                @Override
                public Object getItem(int arg0) 
                {
                        // Returns no item. Rows are bound straight from handler.subscribe_main by
                        // position in getView.
                        return null;
                }
                @Override
                public long getItemId(int arg0) 
                {
                        return arg0;
                }
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                        ViewHolder mHolder = null;
                        // A new row is inflated and its child views are looked up once into a
                        // ViewHolder stored as the row's tag. Reused rows take their holder back
                        // from the tag.
                        if (convertView == null) 
                        {                               
                                convertView = inflater.inflate(R.layout.view_subscribe_item, null);
                                mHolder = new ViewHolder();
 
                                mHolder.subscribe_image = (ImageView) convertView.findViewById(R.id.subscribe_image);
                                mHolder.subscribe_name = (TextView) convertView.findViewById(R.id.subscribe_name);
                                mHolder.subscribe_go = (LinearLayout) convertView.findViewById(R.id.subscribe_go);
                                
                                mHolder.news_1_global_LinearLayout = (LinearLayout) convertView.findViewById(R.id.news_1_global_LinearLayout);
                                mHolder.news_2_global_LinearLayout = (LinearLayout) convertView.findViewById(R.id.news_2_global_LinearLayout);
                                mHolder.news_3_global_LinearLayout = (LinearLayout) convertView.findViewById(R.id.news_3_global_LinearLayout);
                                
                                mHolder.news_1_image_pic = (ImageView) convertView.findViewById(R.id.news_1_image_pic);
                                mHolder.news_2_image_pic = (ImageView) convertView.findViewById(R.id.news_2_image_pic);
                                mHolder.news_3_image_pic = (ImageView) convertView.findViewById(R.id.news_3_image_pic);
                                
                                mHolder.news_1_image_play = (ImageView) convertView.findViewById(R.id.news_1_image_play);
                                mHolder.news_2_image_play = (ImageView) convertView.findViewById(R.id.news_2_image_play);
                                mHolder.news_3_image_play = (ImageView) convertView.findViewById(R.id.news_3_image_play);
                                
                                mHolder.news_1_subject = (TextView) convertView.findViewById(R.id.news_1_subject);
                                mHolder.news_2_subject = (TextView) convertView.findViewById(R.id.news_2_subject);
                                mHolder.news_3_subject = (TextView) convertView.findViewById(R.id.news_3_subject);
                                
                                mHolder.news_1_dateandtime = (TextView) convertView.findViewById(R.id.news_1_dateandtime);
                                mHolder.news_2_dateandtime = (TextView) convertView.findViewById(R.id.news_2_dateandtime);
                                mHolder.news_3_dateandtime = (TextView) convertView.findViewById(R.id.news_3_dateandtime);
                                
                                mHolder.news_1_popicon = (ImageView) convertView.findViewById(R.id.news_1_popicon);
                                mHolder.news_2_popicon = (ImageView) convertView.findViewById(R.id.news_2_popicon);
                                mHolder.news_3_popicon = (ImageView) convertView.findViewById(R.id.news_3_popicon);
                                
                                mHolder.news_1_global_line = (ImageView) convertView.findViewById(R.id.news_1_global_line);
                                mHolder.news_2_global_line = (ImageView) convertView.findViewById(R.id.news_2_global_line);   
                                
                                convertView.setTag(mHolder);    
                        } 
                        else 
                        {                       
                                mHolder = (ViewHolder) convertView.getTag();
                        }
                                
                       
                        Bitmap bitmap = null;
                        // Position 0 is the fixed row: a fixed grey label and icon, and a click
                        // that opens subscribe_news, with all three news blocks hidden.
                        if(position ==0)
                        {
                                mHolder.subscribe_name.setText("发现更多");
                                mHolder.subscribe_name.setTextColor(Color.parseColor("#c4c4c4"));
                                mHolder.subscribe_image.setImageDrawable(getResources().getDrawable(R.drawable.channel_glide)); 
                                mHolder.subscribe_go.setOnClickListener(new View.OnClickListener() {                                                 
                                        @Override
                                        public void onClick(View v) {
                                                Intent it = new Intent();
                                                it.setClass(getActivity(), subscribe_news.class);
                                                startActivity(it);
                                        }
                                });
                                
                                mHolder.news_1_global_LinearLayout.setVisibility(View.GONE);
                                mHolder.news_2_global_LinearLayout.setVisibility(View.GONE);
                                mHolder.news_3_global_LinearLayout.setVisibility(View.GONE);
                        }
                        else
                        {
                                // Data rows are shifted by one for the fixed row: position 3 shows
                                // entry 2.
                                int _postition = position-1;
                                mHolder.subscribe_name.setText(handler.subscribe_main.get(_postition).subect.trim());
                                
                                String picString = handler.subscribe_main.get(_postition).imgString;
                                // When the entry has a picture string, the tag is set before
                                // loading so the 200 handler can match the result. A cache miss
                                // shows the loadpic placeholder and starts an async load that
                                // reports with what 200.
                                if(picString!=null && !picString.equals(""))
                                {                                       
                                        mHolder.subscribe_image.setTag(picString);
                                        bitmap = cacheImage.LoadBitmap(picString);
                                        if(bitmap==null)
                                        {
                                                mHolder.subscribe_image.setImageDrawable(getResources().getDrawable(R.drawable.loadpic)); 
                                                cacheImage.Get_PicString(picString,mHolder.subscribe_image,200, loadHandler);
                                        }
                                        else
                                        {
                                                mHolder.subscribe_image.setImageBitmap(bitmap);
                                        }
                                }
                                
                                //订阅分类
                                mHolder.subscribe_go.setTag(_postition);
                                // The click reads the entry index from the tag set just above, so
                                // a recycled row opens the entry it currently shows.
                                mHolder.subscribe_go.setOnClickListener(new View.OnClickListener() {
                                        
                                        @Override
                                        public void onClick(View v) 
                                        {
                                                // The URL is passed to news_single_list with its two
                                                // %d placeholders still in it.
                                                String url = BaseTools.Get_httpServer_URL(getActivity()) + "Get_News_List_v2.aspx?customID=%d&Page=%d";
                                                int nID = (Integer)v.getTag();
                                                Intent it = new Intent();
                                                it.setClass(getActivity(),news_single_list.class);
                                                
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("nID", handler.subscribe_main.get(nID).id);
                                                bundle.putString("nString", handler.subscribe_main.get(nID).subect);
                                                bundle.putString("nPic", handler.subscribe_main.get(nID).picString);
                                                bundle.putString("nURL", url);                                          
                                                it.putExtras(bundle);                                                   
                                                startActivity(it);
                                        }
                                });
                             
                                //news_info
                                mHolder.news_1_global_LinearLayout.setTag(_postition);
                                // The blocks' tag holds the entry index and their id holds the
                                // news index 0 to 2; lis_news_info reads both. Because the holder
                                // keeps direct references, overwriting these ids does not break
                                // rebinding.
                                mHolder.news_1_global_LinearLayout.setId(0);
                                mHolder.news_2_global_LinearLayout.setTag(_postition);
                                mHolder.news_2_global_LinearLayout.setId(1);
                                mHolder.news_3_global_LinearLayout.setTag(_postition);
                                mHolder.news_3_global_LinearLayout.setId(2);
                                
                                mHolder.news_1_global_LinearLayout.setOnClickListener(lis_news_info);
                                mHolder.news_2_global_LinearLayout.setOnClickListener(lis_news_info);
                                mHolder.news_3_global_LinearLayout.setOnClickListener(lis_news_info);
                             
                                // The blocks and lines are hidden first, and each is shown again
                                // only for an existing news entry. Only the first three entries are ever
                                // shown; any later ones are skipped.
                                mHolder.news_1_global_LinearLayout.setVisibility(View.GONE);
                                mHolder.news_2_global_LinearLayout.setVisibility(View.GONE);
                                mHolder.news_3_global_LinearLayout.setVisibility(View.GONE);
                                mHolder.news_1_global_line.setVisibility(View.GONE);
                                mHolder.news_2_global_line.setVisibility(View.GONE);
                                // With a null news list, all three blocks and both lines stay
                                // hidden.
                                if(handler.subscribe_main.get(_postition).news!=null)
                                {
                                        for(int i=0;i<handler.subscribe_main.get(_postition).news.size();i++)
                                        {
                                                if(i==0)
                                                {
                                                        mHolder.news_1_global_LinearLayout.setVisibility(View.VISIBLE);
                                                        String picString_1 = handler.subscribe_main.get(_postition).news.get(i).picString;
                                                        if(picString_1!=null && !picString_1.equals(""))
                                                        {  
                                                                mHolder.news_1_image_pic.setTag(picString);
                                                                bitmap = cacheImage.LoadBitmap(picString_1);
                                                                if(bitmap==null)
                                                                {
                                                                        mHolder.news_1_image_pic.setImageDrawable(getResources().getDrawable(R.drawable.loadpic)); 
                                                                        mHolder.news_1_image_pic.setTag(picString_1);
                                                                        cacheImage.Get_PicString(picString_1,mHolder.news_1_image_pic,200, loadHandler);
                                                                }
                                                                else
                                                                {
                                                                        mHolder.news_1_image_pic.setImageBitmap(bitmap);
                                                                }
                                                        }
                                                         
                                                        // A videoID of zero or less hides the play marker;
                                                        // any positive value shows it.
                                                        if(handler.subscribe_main.get(_postition).news.get(i).videoID<=0)
                                                        {
                                                                mHolder.news_1_image_play.setVisibility(View.GONE);
                                                         }
                                                        else
                                                        {
                                                                 mHolder.news_1_image_play.setVisibility(View.VISIBLE);
                                                        }
                                                         
                                                         
                                                        mHolder.news_1_subject.setText(Get_Subject(handler.subscribe_main.get(_postition).news.get(i).subject));
                                                        mHolder.news_1_dateandtime.setText(handler.subscribe_main.get(_postition).news.get(i).dateandtime);
                                                }
                                                else if(i==1)
                                                {
                                                        mHolder.news_2_global_LinearLayout.setVisibility(View.VISIBLE);
                                                        mHolder.news_1_global_line.setVisibility(View.VISIBLE);
                                                        
                                                        String picString_1 = handler.subscribe_main.get(_postition).news.get(i).picString;
                                                        if(picString_1!=null && !picString_1.equals(""))
                                                        {  
                                                                // The tag is set to this entry's own picture string,
                                                                // so the 200 handler matches results to this view.
                                                                mHolder.news_2_image_pic.setTag(picString_1);
                                                                bitmap = cacheImage.LoadBitmap(picString_1);
                                                                if(bitmap==null)
                                                                {
                                                                        mHolder.news_2_image_pic.setImageDrawable(getResources().getDrawable(R.drawable.loadpic)); 
                                                                        mHolder.news_2_image_pic.setTag(picString_1);
                                                                        cacheImage.Get_PicString(picString_1,mHolder.news_2_image_pic,200, loadHandler);
                                                                }
                                                                else
                                                                {
                                                                        mHolder.news_2_image_pic.setImageBitmap(bitmap);
                                                                }
                                                        }
                                                        
                                                         if(handler.subscribe_main.get(_postition).news.get(i).videoID<=0)
                                                         {
                                                                 mHolder.news_2_image_play.setVisibility(View.GONE);
                                                         }
                                                         else
                                                         {
                                                                 mHolder.news_2_image_play.setVisibility(View.VISIBLE);
                                                         }
                                                        // Get_Subject may split the subject onto two lines;
                                                        // the date is shown as given.
                                                        mHolder.news_2_subject.setText(Get_Subject(handler.subscribe_main.get(_postition).news.get(i).subject));
                                                        mHolder.news_2_dateandtime.setText(handler.subscribe_main.get(_postition).news.get(i).dateandtime);
                                                }
                                                else if(i==2)
                                                {
                                                        // A third entry shows the second separator line
                                                        // together with the third block.
                                                        mHolder.news_2_global_line.setVisibility(View.VISIBLE);
                                                        mHolder.news_3_global_LinearLayout.setVisibility(View.VISIBLE);
                                                        String picString_1 = handler.subscribe_main.get(_postition).news.get(i).picString;
                                                        if(picString_1!=null && !picString_1.equals(""))
                                                        {  
                                                                mHolder.news_3_image_pic.setTag(picString_1);
                                                                bitmap = cacheImage.LoadBitmap(picString_1);
                                                                if(bitmap==null)
                                                                {
                                                                        mHolder.news_3_image_pic.setImageDrawable(getResources().getDrawable(R.drawable.loadpic)); 
                                                                        mHolder.news_3_image_pic.setTag(picString_1);
                                                                        cacheImage.Get_PicString(picString_1,mHolder.news_3_image_pic,200, loadHandler);
                                                                }
                                                                else
                                                                {
                                                                        mHolder.news_3_image_pic.setImageBitmap(bitmap);
                                                                }
                                                        }
                                                         if(handler.subscribe_main.get(_postition).news.get(i).videoID<=0)
                                                         {
                                                                 mHolder.news_3_image_play.setVisibility(View.GONE);
                                                         }
                                                         else
                                                         {
                                                                 mHolder.news_3_image_play.setVisibility(View.VISIBLE);
                                                         }
                                                        mHolder.news_3_subject.setText(Get_Subject(handler.subscribe_main.get(_postition).news.get(i).subject));
                                                        mHolder.news_3_dateandtime.setText(handler.subscribe_main.get(_postition).news.get(i).dateandtime);                   
                                                }
                                        }
                                }
                               
                        }
                        return convertView;
                }
                
                /**
                 * One per inflated row, kept as the row view's tag so getView can rebind without
                 * findViewById.
                 */
                public class ViewHolder 
                {
                        ImageView  subscribe_image;
                        TextView   subscribe_name;
                        LinearLayout subscribe_go;
                        LinearLayout news_1_global_LinearLayout;
                        LinearLayout news_2_global_LinearLayout;
                        LinearLayout news_3_global_LinearLayout;
                        
                        ImageView  news_1_image_pic;
                        ImageView  news_2_image_pic;
                        ImageView  news_3_image_pic;
                        
                        ImageView  news_1_image_play;
                        ImageView  news_2_image_play;
                        ImageView  news_3_image_play;
                        
                        TextView   news_1_subject;
                        TextView   news_2_subject;
                        TextView   news_3_subject;
                        
                        TextView   news_1_dateandtime;
                        TextView   news_2_dateandtime;
                        TextView   news_3_dateandtime;
                        
                        ImageView news_1_popicon;
                        ImageView news_2_popicon;
                        ImageView news_3_popicon;
                        
                        ImageView news_1_global_line;
                        ImageView news_2_global_line;
                }
                
                // Splits a subject at the first double space into two lines
                private String Get_Subject(String _s)
                {
                        // The subject is returned unchanged when it has no double space.
                        String _new_subject = _s;
                        // Only the first double space splits. Example: "A  B  C" gives index 1,
                        // title_1 "A" and title_2 "B  C" after trim, so the result is "A\nB  C".
                        int subject_split = _s.indexOf("  ");                     
                        if(subject_split !=-1)
                        {
                                String title_1 = _s.substring(0, subject_split);
                                String title_2 = _s.substring(subject_split, _s.length()).trim();
                                _new_subject  = title_1 + "\n" + title_2;
                        }
                        return _new_subject;
                }
        }
  
        /*
         * 初始化
         */
                
        @Override
         public View onCreateView(LayoutInflater inflater, ViewGroup container,
                        Bundle savedInstanceState) 
        {
                 // init runs first, so `handler`, the adapter and the views exist before
                 // inLiuzhou_global gets this fragment as its inLiuzhou_interface.
                 View view = LayoutInflater.from(getActivity()).inflate(R.layout.subscribe_news_fragment, null);
                 init(view);
                 // Keeps the bundle_main returned by inLiuzhou_global's init, which is given the
                 // activity and this fragment.
                 _bundle_main = new inLiuzhou_global().init(getActivity(),this);   
                 return view;
         }
        
        LinearLayout galleryLinearLayout;
        TextView mGalleryText;
        
        PageIndicatorView mPageIndicatorView;
      
        /**
         * Shared data holder: entries in subscribe_main, the optional my_bundle_main for the tip
         * bar, plus readXML and ADD_Object to grow the data. It is null until init.
         */
        subscribe_xmlHandle handler = null;
        private void init(View rootview)
        {
                // Must exist before setAdapter, because getCount reads handler.subscribe_main as
                // soon as the list lays out.
                handler = new subscribe_xmlHandle();            
                
                waitLinearLayout         = (LinearLayout)rootview.findViewById(R.id.waitLinearLayout);
                waitImageView   = (ImageView)rootview.findViewById(R.id.waitImageView);
                
                
                netStateConnect = (LinearLayout)rootview.findViewById(R.id.netStateConnect);
                netStateProgress = (ProgressBar)rootview.findViewById(R.id.netStateProgress);
                netStateTipString = (ImageView)rootview.findViewById(R.id.netStateTipString);
                
                
                stateFrameLayout = (FrameLayout)rootview.findViewById(R.id.stateFrameLayout);
                stateFrameLayout_textview = (TextView)rootview.findViewById(R.id.stateFrameLayout_textview);
                stateFrameLayout_imageview = (ImageView)rootview.findViewById(R.id.stateFrameLayout_imageview);                                                       
                
              //取得actualListView
                actualListView = (ListView)rootview.findViewById(R.id.list);              
                // Scrolling cache, fading edge and divider are turned off, and the cache colour
                // hint is set to 0, which is transparent.
                actualListView.setScrollbarFadingEnabled(true);
                actualListView.setScrollingCacheEnabled(false);
                actualListView.setCacheColorHint(0); 
                actualListView.setFadingEdgeLength(0);
                
                adapter = new CreateAdapter(getActivity());
                actualListView.setAdapter(adapter);
                
                actualListView.setDividerHeight(0);
                actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                                // List positions are shifted by one for the fixed first row, so a
                                // tap on row 0 passes -1.
                                open(position-1);
                        }
                        
                });      
                //长按
                actualListView.setLongClickable(true);
                actualListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                          
                        @Override
                        public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
                                        int arg2, long arg3) {
                                // Returning true consumes the long press, so no further long-click
                                // handling follows.
                                return true;
                        }
                });
                  
        }
        
        /**
         * Shared by the three news blocks of every row. The tag gives the entry index and the id
         * gives the news index, both set in getView.
         */
        View.OnClickListener lis_news_info = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        int postition = (Integer)v.getTag();
                        int info_position = Integer.valueOf(v.getId());
                        Log.v("postitionpostition", String.format("%d", postition));
                        Log.v("postitiinfo_positioninfo_positiononpostition", String.format("%d", info_position));                          
                        Intent it = new Intent();
                        Bundle bundle = new Bundle();
                        
                        // A news item that names its own open_class is started by class name with
                        // that item's own extras. Otherwise news_info is opened with the item id,
                        // cidString, picture string and a cached bitmap.
                        if(handler.subscribe_main.get(postition).news.get(info_position).open_class!=null)
                        {
                                it.setClassName(getActivity(), handler.subscribe_main.get(postition).news.get(info_position).open_class);
                                
                                bundle.putInt("nID", handler.subscribe_main.get(postition).news.get(info_position).nID);
                                bundle.putString("nURL", handler.subscribe_main.get(postition).news.get(info_position).nURL);
                                bundle.putString("nString", handler.subscribe_main.get(postition).news.get(info_position).nString);
                                bundle.putString("nPic", handler.subscribe_main.get(postition).news.get(info_position).nPic);
                                
                        }
                        else
                        {
                                it.setClass(getActivity(), news_info.class);
                                bundle.putInt("nID", handler.subscribe_main.get(postition).news.get(info_position).id);
                                bundle.putString("nString", handler.subscribe_main.get(postition).news.get(info_position).cidString);
                                // The bitmap is looked up for PicStringHelper's form of the
                                // picture string with 150, and whatever LoadBitmap returns is put
                                // in as the Parcelable.
                                bundle.putParcelable("nObject", cacheImage.LoadBitmap(BaseTools.PicStringHelper(handler.subscribe_main.get(postition).news.get(info_position).picString,150)));
                                bundle.putString("picString", handler.subscribe_main.get(postition).news.get(info_position).picString);
                        }
                        it.putExtras(bundle);                                                 
                        startActivity(it);
                }
        };
        
        public class subscribe_position_Config
        {
                public int position;
                public int info_position;
        }
        private void open(int position)
        {
              
        }
        /**
         * Set in onCreateView from inLiuzhou_global's init.
         */
        bundle_main _bundle_main = null;
        @Override
        public void main_run()
        {
                // Gives the web service helper loadHandler and asks for the user list with code
                // 500, the case loadHandler's 500 branch handles.
                android_web = new android_WebService("http://tempuri.org/",loadHandler);
                android_web.Get_User_Subscribe(500);
        }
        
        //加载所有的数据
        private void load_all_sub(int page)
        {
                // Each page uses the same cache name, "subscribe_List". Page 1 passes flags 1,1
                // and later pages pass 0,0, and the reply comes to loadHandler as what 800, with
                // `handler` given for parsing.
                CacheFile_v2 f = new CacheFile_v2("/CacheFile/", getActivity());
                String url = BaseTools.Get_httpServer_URL(getActivity()) + "Get_subscribe_List.aspx?page="+page;
                
                Log.v("urlurlurl", url);
                
                String CacheFile = "subscribe_List";
                if(page==1)
                {
                        f.Get_File(CacheFile, url, 800,1,1,loadHandler,handler);
                }
                else
                {
                        f.Get_File(CacheFile, url, 800,0,0,loadHandler,handler);
                }
        }
        /**
         * 1 while a page request is pending, set by the scroll listener and cleared by an 800
         * reply whose arg1 is not -1.
         */
        int isLoad = 0;
        /**
         * Last page requested. It starts at 1, and the scroll listener increments it before each
         * load.
         */
        int page = 1;
        @Override
        public void reload(int val) {
                
        }
        
        @Override
        public void show_tips(String _s,bundle_main openURL) {
                // A null message hides the tip bar. Otherwise the text is shown and, if openURL is
                // given, a tap starts openURL.act with its extras.
                if(_s==null)
                {
                        stateFrameLayout.setVisibility(View.GONE);                      
                }
                else
                {                                         
                        stateFrameLayout.setVisibility(View.VISIBLE);
                        stateFrameLayout_textview.setText(_s);
                        
                        if(openURL!=null)
                        {
                                stateFrameLayout.setOnClickListener(new View.OnClickListener() {                                                 
                                        @Override
                                        public void onClick(View v) {
                                                Intent it = new Intent();
                                                Bundle bundle = new Bundle();
                                                
                                                // With a null act, a tap on the bar does nothing.
                                                if(openURL.act!=null)
                                                {                                                       
                                                        it.setClassName(getActivity(), openURL.act);
                                                        bundle.putInt("nID", openURL.nID);                                      
                                                        bundle.putString("nURL", openURL.nURL);    
                                                        
                                                        bundle.putString("nString", openURL.nString);                                   
                                                        bundle.putString("nPic", openURL.nPic);
                                                        
                                                        it.putExtras(bundle);                                                 
                                                        startActivity(it);
                                                }                                               
                                        }
                                });
                        }
                }
        }
        
        @Override
        public void hide_waiting()
        {
                // Each view is hidden only if currently visible. Called after a 500 reply with
                // data, and after an 800 reply with arg1 1.
                if(netStateConnect.getVisibility()==View.VISIBLE){netStateConnect.setVisibility(View.GONE);} 
                if(waitLinearLayout.getVisibility()==View.VISIBLE){waitLinearLayout.setVisibility(View.GONE);}   
        }
}
