/*
 * Base dialog for the thirty-task cash red-envelope popup, holding the inflated layout, its view
 * references and a looping pulse animation for the envelope image. Views are looked up when the
 * object is built, so subclasses can fill them in before show(). show() and dismiss() are handed
 * to DialogMidDrawAdHook2, which is expected to call back into baseOriginalShow and
 * baseOriginalDismiss to reach the framework Dialog behaviour. The two value animators chain into
 * each other on end, so once one is started the image keeps shrinking and growing until the
 * animators are stopped.
 */
package com.torbedor.iReader.read.task.dialog

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.dj.cihuai.R
import com.torbedor.iReader.View.box.NightShadowRelativeLayout
import com.torbedor.iReader.tools.Util

open class BaseTaskDialog(context: Context) : Dialog(context,
    R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage
) {
    /**
     * Inflated during construction rather than in onCreate, so all view fields below are usable
     * right after the constructor returns.
     */
    val mContentView: View = View.inflate(context, R.layout.dialog_thirty_task_cash, null)
    val mContentLayoutThirty: NightShadowRelativeLayout = mContentView.findViewById(R.id.Id_withdraw_content_layout_thirty)
    val mTitle1: TextView = mContentView.findViewById(R.id.Id_withdraw_title_thirty)
    val mCashCount: TextView = mContentView.findViewById(R.id.Id_withdraw_coin_count)
    val mCashUnit: TextView = mContentView.findViewById(R.id.Id_withdraw_coin_unit)
    val mCashTag: TextView = mContentView.findViewById(R.id.Id_withdraw_coin_tag)
    val mTitle2: TextView = mContentView.findViewById(R.id.Id_withdraw_title_thirty_2)
    val mContentTv2: TextView = mContentView.findViewById(R.id.Id_withdraw_content_thirty_2)
    val mOpenEnvelopeAnimThirty: ImageView = mContentView.findViewById(R.id.Id_withdraw_anim_iv_thirty)
    val mCloseIv: ImageView = mContentView.findViewById(R.id.Id_withdraw_close)
    /**
     * Hook for subclasses, called right after the dialog is actually shown through originalShow.
     */
    open fun onExposeEvent() {

    }

    /**
     * Empty by default; subclasses override it and decide what btn names.
     */
    open fun onClickEvent(btn: String) {

    }


    init {
        // Runs after the view fields above are set, since Kotlin initialises properties and init
        // blocks in declaration order.
        mContentLayoutThirty.setCorners(Util.dipToPixel4(12f), 15)
        mContentLayoutThirty.setBackgroundResource(R.drawable.bg_red_envelope_thirty)
        // Scaling below pivots around a point 54dp from the image's top-left corner.
        mOpenEnvelopeAnimThirty.setPivotX(Util.dipToPixel(context, 54).toFloat()) // 使用实际尺寸
        mOpenEnvelopeAnimThirty.setPivotY(Util.dipToPixel(context, 54).toFloat()) // 使用实际尺寸

    }

    /**
     * Lazy so the init block below can reference both animators before their declarations are
     * reached.
     */
    val valueAnimator1 by lazy { initValueAnimator() }

    val valueAnimator2 by lazy { initValueAnimator() }

    /**
     * Both animators run 0 to 1 over 400 ms with ease-in-out timing; each caller maps that
     * fraction to its own scale.
     */
    private fun initValueAnimator(): ValueAnimator {
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.setDuration(400)
        valueAnimator.setInterpolator(AccelerateDecelerateInterpolator())
        return valueAnimator
    }

    init {
        valueAnimator1.addUpdateListener { animation: ValueAnimator ->
            val value: Float = animation.getAnimatedValue() as Float
            // Shrinks the image from 1.0 to 0.9, for example value 0.5 gives scale 0.95.
            val scale: Float = 1 - value * 0.1f
            mOpenEnvelopeAnimThirty.setScaleX(scale)
            mOpenEnvelopeAnimThirty.setScaleY(scale)
        }
        valueAnimator1.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                super.onAnimationEnd(animation, isReverse)
                // Chaining each animator's end to the other's start makes the pulse repeat with no
                // repeat count set.
                valueAnimator2.start()
            }
        })
        valueAnimator2.addUpdateListener { animation: ValueAnimator ->
            val value: Float = animation.getAnimatedValue() as Float
            // Grows back from 0.9 to 1.0, mirroring valueAnimator1 so the scale is continuous
            // across the hand-off.
            val scale: Float = 0.9f + value * 0.1f
            mOpenEnvelopeAnimThirty.setScaleX(scale)
            mOpenEnvelopeAnimThirty.setScaleY(scale)
        }
        valueAnimator2.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                super.onAnimationEnd(animation, isReverse)
                valueAnimator1.start()
            }
        })
    }


    private fun originalShow() {
        // Calls Dialog.show directly, bypassing this class's overridden show() and its hook.
        super.show()
        onExposeEvent()
    }

    private fun originalDismiss() {
        super.dismiss()

    }

    /**
     * For DialogMidDrawAdHook2: the framework show and dismiss of this class, not a subclass's own
     * originalShow / originalDismiss.
     */
    fun baseOriginalShow() = originalShow()

    fun baseOriginalDismiss() = originalDismiss()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mContentView)
        // The dialog cannot be closed by an outside tap or the back key, so it closes only through
        // a dismiss call.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    override fun dismiss() {
        // Does not call super.dismiss(); the dialog closes only if the hook calls
        // baseOriginalDismiss.
        DialogMidDrawAdHook2.onDismissHook(this)
    }

    override fun show() {
        // Does not call super.show(); the dialog appears, and onExposeEvent fires, only if the
        // hook calls baseOriginalShow.
        DialogMidDrawAdHook2.onShowHook(this)
    }

}
