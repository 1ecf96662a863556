/*
 * Binds a list of recommended apps to RecyclerView rows, each showing a rounded icon, a title, a
 * subtitle and one action icon whose image shows the item's download state. The adapter reads the
 * state flags already set on each ListBean and never changes them. Clicks on the action icon go to
 * the listener set through setOnItemClickListener, with the item and its position. Each click is
 * then reported to the analytics auto-track helper.
 */
package com.common.daoliang.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.common.daoliang.R
import com.common.daoliang.http.bean.ListBean
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

class DLRecommendDownloadAdapter(
    private val context : Context,
    private val data : MutableList<ListBean>
) : RecyclerView.Adapter<DLRecommendDownloadAdapter.RecommendDownloadHolder>() {
    /**
     * Null until setOnItemClickListener is called; clicks before that are tracked but not
     * forwarded.
     */
    private var mOnItemClickListener : OnItemClickListener? = null
    interface OnItemClickListener {
        fun onItemClick(item: ListBean, position: Int)
    }
    
    override fun getItemCount(): Int {
        return data.size
    }
    
    override fun onBindViewHolder(holder: RecommendDownloadHolder, position: Int) {
        val item = data[position]
        // Glide loads the icon with the context passed to the constructor, center-cropping it and
        // rounding its corners with a radius of 40 pixels.
        Glide.with(context)
            .load(item.appIcon)
            .apply(RequestOptions().transform( CenterCrop(),RoundedCorners(40)))
            .into(holder.ivIcon)
        holder.tvTitle.text = item.title
        holder.tvSubTitle.text = item.subTitle
        // The flags are checked in a fixed order and the first true one wins. For example, an item
        // with both isDownloading and isInstalled set shows the downloading icon.
        holder.ivDownloadApk.setImageResource(  if (item.isDownloading) {   R.mipmap.dl_ic_downloading } else if (item.isInstalled) {              R.mipmap.dl_ic_open_app} else if (item.isDownloadCompleted) {R.mipmap.dl_ic_install_apk} else {R.mipmap.dl_ic_download_apk})
        holder.ivDownloadApk.setOnClickListener(object : View.OnClickListener {
            @SensorsDataInstrumented
            override fun onClick(v: View) {
                // The position captured at bind time is passed on unchanged, so the dialog can
                // refresh that row with notifyItemChanged.
                mOnItemClickListener?.onItemClick(item,position)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
    }
    
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecommendDownloadHolder {
        return RecommendDownloadHolder(LayoutInflater.from(context).inflate(R.layout.dl_item_recommend_download, parent, false))
    }
    
    fun setOnItemClickListener(listener : OnItemClickListener) {
        this.mOnItemClickListener = listener
    }

    inner class  RecommendDownloadHolder(view: View) : RecyclerView.ViewHolder(view) {
        var ivIcon = view.findViewById<ImageView>(R.id.iv_icon)
        var tvTitle = view.findViewById<TextView>(R.id.tv_title)
        var tvSubTitle = view.findViewById<TextView>(R.id.tv_subtitle)
        var ivDownloadApk = view.findViewById<ImageView>(R.id.iv_download_apk)
        
    }
    
}
