/*
 * A ConstraintLayout card that builds its children in code: a bold one-line title, a one-line
 * content line below it, and an arrow image pinned to the right and centered vertically. The title
 * text, content text, arrow and background drawables and the text color come from styled XML
 * attributes, read before any child is built. Both text views stretch from the parent start to the
 * arrow's start, so long text is cut off with an ellipsis before it reaches the arrow. Getters
 * expose the three child views so callers can change them after inflation.
 */
package com.vellelor.iReader.ui.activity.SelectBook2.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.vellelor.iReaderFree.R
import com.torbedor.iReader.tools.Util

class CollectInfoGenderCard @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var mTextColor: Int = Color.BLACK
    private var mContent: String? = ""
    private var mTitle: String? = ""
    private var mArrowSrc: Drawable? = null
    private var mBgSrc: Drawable? = null


    private val titleView: TextView
    private val contentView: TextView

    private val arrowView: ImageView

    init {
        // The results of Util.dipToPixel2 for 8, 16 and 20 set the title-to-content gap, the
        // vertical padding and the horizontal padding.
        val space = Util.dipToPixel2(8)
        val padding = Util.dipToPixel2(16)
        val textSize = Util.dipToPixel2(18)
        val leftPadding = Util.dipToPixel2(20)
        var params: ConstraintLayout.LayoutParams

        // This must run before the views are built and before the background is set, because it
        // fills the fields those steps read.
        initAttr(context, attrs, defStyleAttr)
        background = mBgSrc

        setPadding(leftPadding, padding, leftPadding, padding)



        //title
        titleView = TextView(context).apply {
            // The IDs come from the cihuai R class so that the constraints below can refer to
            // sibling views, including the arrow, which is added last.
            id = com.dj.cihuai.R.id.id_tv_title
            paint.isFakeBoldText = true
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18f)
            setTextColor(mTextColor)
            text = mTitle
            // MATCH_CONSTRAINT lets the width span the space between the start and end
            // constraints.
            params = ConstraintLayout.LayoutParams(
                LayoutParams.MATCH_CONSTRAINT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                // Ending at the arrow's start keeps long titles off the arrow, and the END
                // ellipsize trims the overflow.
                endToStart = com.dj.cihuai.R.id.id_arrow_right
            }
            addView(this, params)
        }


        contentView = TextView(context).apply {
            id = com.dj.cihuai.R.id.id_content
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            setTextColor(mTextColor)
            text = mContent
            params = ConstraintLayout.LayoutParams(
                LayoutParams.MATCH_CONSTRAINT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                // The content line sits below the title, with a gap of space pixels.
                topToBottom = com.dj.cihuai.R.id.id_tv_title
                endToStart = com.dj.cihuai.R.id.id_arrow_right
                topMargin = space
            }
            addView(this, params)
        }


        arrowView = ImageView(context).apply {
            id = com.dj.cihuai.R.id.id_arrow_right
            setImageDrawable(mArrowSrc)
            // Constraining the top and bottom to the parent centers the arrow vertically, and
            // endToEnd pins it to the right edge.
            ConstraintLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID

            }.also {
                addView(this, it)
            }
        }

    }


    private fun initAttr(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // Reads the CollectInfoGenderCard styleable with defStyleAttr and no default style
        // resource.
        val typedArray = context.obtainStyledAttributes(
            attrs,
            R.styleable.CollectInfoGenderCard,
            defStyleAttr,
            0
        )
        // The indices are positions in the styleable: 4 title, 3 content, 0 arrow, 1 background, 2
        // text color. A missing string or drawable comes back as null, and a missing color falls
        // back to black.
        mTitle = typedArray.getString(4)
        mContent = typedArray.getString(3)
        mArrowSrc = typedArray.getDrawable(0)
        mBgSrc = typedArray.getDrawable(1)
        mTextColor = typedArray.getColor(2, Color.BLACK)
        // The TypedArray must not be read after it is recycled.
        typedArray.recycle()

    }


    /**
     * Returns the title view built in init, so callers can change its text or style.
     */
    fun getTitleView(): TextView {
        return titleView
    }

    fun getContentView(): TextView {
        return contentView
    }


    fun getArrowView(): ImageView {
        return arrowView
    }

}
