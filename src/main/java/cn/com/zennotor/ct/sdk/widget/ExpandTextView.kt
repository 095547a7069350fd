/*
 * Collapses a TextView's text to a set number of lines ending in "..." and a colored expand label,
 * and switches on click to the full text followed by a colored fold label. The chained setters
 * store the line limit, labels and color, and layoutContent reads them only when it runs, so they
 * should be set before bindContent. bindContent waits until the view has a measured width, then
 * layoutContent measures the text with a StaticLayout and builds both versions. The view's
 * isSelected flag records which version is showing.
 */
package cn.com.zennotor.ct.sdk.widget

import android.content.Context
import android.graphics.Color
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.StaticLayout
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * 文字折叠展开
 */
class ExpandTextView(var context: Context) {

    /*默认最大行数 2*/
    private var maxLine: Int = 2
    /*展开样式*/
    private var expandText: String = "展开"
    /*收起样式*/
    private var foldText: String = "收起"
    /*标签颜色*/
    private var color: Int = Color.BLACK
    /*左右偏移量*/
    private var margin: Int = 0

    /**标签颜色**/
    fun setColor(colorStr: Int): ExpandTextView {
        this.color = colorStr
        return this
    }

    fun setMargin(margin: Int): ExpandTextView {
        this.margin = margin
        return this
    }

    /**展开样式**/
    fun setExpandText(expandStr: String): ExpandTextView {
        this.expandText = expandStr
        return this
    }


    /**设置最大行数**/
    fun setMaxLine(maxLine: Int): ExpandTextView {
        this.maxLine = maxLine
        return this
    }

    fun setFoldText(foldStr: String): ExpandTextView {
        this.foldText = foldStr
        return this
    }


    /**
     * A width of zero means the view is not measured yet, so layout is put off until after the
     * next layout pass.
     */
    fun bindContent(expandTextView: TextView, content: CharSequence) {
        //width 为0 宽度未measure
        if (expandTextView.width == 0) {
            // The posted block may run after the view has left its window, so it checks attachment
            // before touching the view.
            expandTextView.post {
                //判断view是否还依附在窗口上
                if(expandTextView.isAttachedToWindow){
                    layoutContent(expandTextView,content)
                }
            }
        } else {
            layoutContent(expandTextView, content)
        }
    }

    private fun layoutContent(expandTextView: TextView, content: CharSequence) {
        val textContent :SpannableStringBuilder = SpannableStringBuilder(content.trim())
        expandTextView.text = textContent
        val desc = expandTextView
        val textPaint = desc.paint
        // Lines are measured against the content width only, so padding does not count toward the
        // line limit.
        val descWidth = expandTextView.width-expandTextView.paddingLeft-expandTextView.paddingRight
        val spanColor = ForegroundColorSpan(color)
        val staticLayout = StaticLayout(content, textPaint, descWidth, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false)
        val moreString = "\t\t"+foldText //收起
        var  temp:SpannableStringBuilder
        // Text that fits within maxLine lines goes to the else branch, which shows it unchanged
        // and removes any listener left from an earlier bind.
        if (staticLayout.lineCount > maxLine) {
            // Full text plus two tabs and the fold label; the color span covers only the appended
            // part.
            temp = SpannableStringBuilder(textContent).append(moreString, spanColor, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // Example: with maxLine 2 and the third line starting at offset 40, startOffset is 39
            // and endOffset is 37, so 37 characters are kept before "..." and the expand label.
            val startOffset = staticLayout.getLineStart(maxLine) - 1
            var endOffset = startOffset - 2
            val showContent = textContent.subSequence(0, endOffset)

            val stringDots = SpannableStringBuilder(showContent)
                    .append("...")
                    .append(expandText, spanColor, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            expandTextView.text = stringDots
            //点击在展开与收起之间切换
            expandTextView.setOnClickListener {
                // Selected means the collapsed text is showing, so a click expands it and clears
                // the flag, and the next click collapses it again.
                if (expandTextView.isSelected) {
                    expandTextView.text = temp
                    expandTextView.isSelected = false
                } else {
                    expandTextView.text = stringDots
                    expandTextView.isSelected = true
                }
            }
            // Marks the view as collapsed to match the text just set, so that the first click
            // expands it.
            expandTextView.isSelected = true
        } else {
            expandTextView.text = content
            expandTextView.setOnClickListener(null)
        }

    }

}
