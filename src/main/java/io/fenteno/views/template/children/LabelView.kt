/*
 * Renders a Label component as styled text in a PLYTextView. updateText builds a fresh Spannable:
 * it picks the intro or normal text, replaces countdown tags and then plan tags, and layers the
 * label's strike and underline spans and each highlight's spans on top. draw applies view-level
 * color, font, padding and gravity, and calls updateText again when the component state has
 * changed. setup renders once and starts a coroutine that re-renders every second while the label
 * has a countdown. onHidden and onDestroy cancel that loop, and onDisplayed starts it again.
 */
package io.fenteno.views.template.children

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.Layout
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.AbsoluteSizeSpan
import android.text.style.AlignmentSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import io.fenteno.common.CountdownHelper
import io.fenteno.common.FontHelper
import io.fenteno.common.PlanTagHelper
import io.fenteno.common.getDeviceType
import io.fenteno.ext.ComponentState
import io.fenteno.ext.PLYEvent
import io.fenteno.ext.PLYLogger
import io.fenteno.models.PLYPlan
import io.fenteno.views.parseColor
import io.fenteno.views.px
import io.fenteno.views.template.PLYViewController
import io.fenteno.views.template.models.Font
import io.fenteno.views.template.models.Highlight
import io.fenteno.views.template.models.HighlightRange
import io.fenteno.views.template.models.Label
import io.fenteno.views.template.views.PLYTextView

import java.util.Date

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class LabelView(
    override val context: Context,
    override val component: Label
) : ChildView<Label>(context, component) {
    /**
     * Every call to draw and updateText writes into this view, and each updateText replaces its
     * whole text.
     */
    override val view = PLYTextView(context)
    /**
     * Target date kept from the first countdown parse that returns one. Later parses are given it
     * ahead of component.countdownDate, so every tick counts toward the same moment.
     */
    private var countdownDate: Date? = null
    /**
     * Handle of the per-second refresh loop, used to cancel it and to avoid starting a second loop
     * while one is active.
     */
    private var countdownJob: Job? = null

    override fun onDestroy() {
        super.onDestroy()

        countdownJob?.cancel()
    }

    override fun onHidden() {
        super.onHidden()

        // Stops ticking while the label is not shown; onDisplayed starts it again.
        countdownJob?.cancel()
    }

    override fun onDisplayed() {
        super.onDisplayed()

        // If the loop is still active, startCountdown returns without starting another.
        startCountdown()
    }

    override fun setup(parent: ViewGroup) {
        super.setup(parent)

        // true marks the first render, the only case that may report the default plan's label as
        // displayed.
        updateText(true)

        startCountdown()
    }

    private fun startCountdown() {
        if (!component.hasCountdown()) return
        // The early return keeps one loop per label, even though setup and onDisplayed both call
        // this.
        if (countdownJob?.isActive == true) return

        // The loop waits on the Default dispatcher and switches to Main for each updateText,
        // because updateText touches the view.
        countdownJob = launch(Dispatchers.Default) {
            if (!isActive) return@launch

            // The first wait comes before any refresh, because setup has just rendered the text.
            delay(1000L)

            while (true) {
                withContext(Dispatchers.Main) {
                    updateText()
                }

                // After cancellation the loop ends here, or at the cancellable delay below.
                if (!isActive) break

                delay(1000L)
            }
        }
    }

    /**
     * Returns the launched Job. Styles and highlights are rebuilt on a new Spannable each call, so
     * spans from earlier calls never pile up.
     */
    fun updateText(setup: Boolean = false) = launch {
        var plan = component.plan()
        // The plan is registered with PLYEvent on every render, countdown ticks included.
        plan?.let { addPlanToEvents(it) }

        // Intro text is chosen only when it is non-blank and the plan has an intro offer.
        // Otherwise the plain text is used, or "" if it is null.
        var textToBind = if (!component.introText.isNullOrBlank() && plan?.hasIntroOffer() == true) {
            component.introText ?: ""
        } else {
            component.text ?: ""
        }

        val text = computeText(textToBind, plan)

        //  Apply label styles
        if (component.style().strike != null) {
            // With no range given, setSpan covers the whole text.
            setSpan(text, StrikethroughSpan())
        }
        if (component.style().underline != null) {
            setSpan(text, UnderlineSpan())
        }

        //  Apply label highlights
        applyHighlights(component, text)

        view.setText(text)
        view.setSingleLine(false)
        if (setup) {
            val defaultPlanVendorId = PLYViewController.current?.presentation?.defaultPlanVendorId
            // Fires only when the presentation names a default plan and this label's plan has the
            // same vendorId. A label with no plan never matches.
            if (defaultPlanVendorId != null && defaultPlanVendorId == plan?.vendorId) {
                PLYViewController.onDefaultPlanLabelDisplayed()
            }
        }
    }

    override fun draw() {
        super.draw()

        var style = component.style()
        // In the normal state the color starts at black, so a style without a color still shows
        // black.
        if (component.state == ComponentState.normal) {
            view.setTextColor(Color.BLACK)
            view.gravity = Gravity.CENTER
        }

        //  color
        style.color?.let {
            // Black is passed as the fallback for a color string that parseColor cannot read.
            view.setTextColor(parseColor(it, Color.BLACK))
        }
        //  font size
        style.font?.size?.let {
            // The textSize setter treats the value as sp.
            view.textSize = it
        }

        val fontName = style.font?.name
        if (!fontName.isNullOrEmpty()) {
            // The typeface comes from a coroutine. The font is applied, and font padding turned
            // off, only if applyFont returns a typeface.
            launch {
                val typeFace = FontHelper.applyFont(fontName, context)
                typeFace?.let {
                    view.typeface = it
                    view.includeFontPadding = false
                }
            }
        }

        //  font weight
        style.font?.weight?.let {
            // Weight typefaces take separate FontHelper paths for API 28+ and older releases.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                view.typeface = FontHelper.getTypeFace(it, view)
            } else {
                view.typeface = FontHelper.getTypeFaceBeforeAndroidP(it, view)
            }
        }

        //  padding
        (style.padding ?: component.defaultStyle().padding)?.let {
            // Only positive values are applied, the same on all four sides, converted with px()
            // and rounded. A style with no padding uses defaultStyle's padding.
            if (it > 0) {
                view.setPaddingRelative(
                    it.px().roundToInt(),
                    it.px().roundToInt(),
                    it.px().roundToInt(),
                    it.px().roundToInt()
                )
            }
        }

        //  alignment
        view.gravity = when (style.alignment ?: component.defaultStyle().alignment) {
            // Alignment to left even in RTL
            "left" -> Gravity.LEFT or Gravity.CENTER_VERTICAL
            // Alignment to right even in RTL
            "right" -> Gravity.RIGHT or Gravity.CENTER_VERTICAL
            "start", "natural" -> Gravity.START or Gravity.CENTER_VERTICAL
            "end", "unnatural" -> Gravity.END or Gravity.CENTER_VERTICAL
            else -> Gravity.CENTER
        }

        // When the state differs from the last draw, the text is rebuilt so strike, underline and
        // highlight spans follow the current component.style().
        if (previousState != null && previousState != component.state) {
            updateText()
        }
    }

    //  Add span to label for highlights
    private fun applyHighlights(component: Label, text: Spannable) {
        // With null highlights nothing is added. A highlight with a null range gets no spans, but
        // its action can still set the movement method below.
        component.highlights?.forEach { highlight ->

            //  Apply highlight styles
            highlight.range?.run {
                val highlightStyle = highlight.style()

                //  Clickable span, runs the highlight action on click
                setClickableSpan(text, highlight, this)

                //  Keep transparent background on click
                view.highlightColor = Color.parseColor("#00FFFFFF")

                // font
                highlight.style().font?.let { font ->
                    setHighlightFont(font, text, this)
                }
                // color
                highlightStyle.color?.let {
                    // Highlight color becomes a ForegroundColorSpan over the range, with black
                    // passed as the fallback.
                    val color = parseColor(it, Color.BLACK)
                    setSpan(text, ForegroundColorSpan(color), this.start, this.end)
                }
                // strike
                if (highlight.style().strike != null) {
                    setSpan(text, StrikethroughSpan(), this.start, this.end)
                }
                // underline
                if (highlight.style().underline != null) {
                    setSpan(text, UnderlineSpan(), this.start, this.end)
                }
                // alignment
                highlight.style().alignment?.let {
                    // Only "center" and "right" are mapped, to ALIGN_CENTER and ALIGN_OPPOSITE.
                    // "left" and any other value give ALIGN_NORMAL.
                    when (it) {
                        "center" -> setSpan(
                            text,
                            AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                            this.start, this.end
                        )
                        "right" -> setSpan(
                            text,
                            AlignmentSpan.Standard(Layout.Alignment.ALIGN_OPPOSITE),
                            this.start, this.end
                        )
                        else -> setSpan(
                            text,
                            AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL),
                            this.start, this.end
                        )
                    }
                }
            }

            if (highlight.action != null) {
                // ClickableSpan.onClick is only dispatched when the TextView has
                // LinkMovementMethod.
                view.movementMethod = LinkMovementMethod.getInstance()
                // On TV the label becomes focusable unless alpha is exactly 0 or focusable is
                // false. A null focusable counts as allowed.
                if (context.getDeviceType() == "TV") {
                    handleFocusForTv(component)
                    // Don't make component focusable if component defines style.alpha=0
                    // Don't make component focusable if focusable is defined with false
                    componentView.isFocusable =
                        component.style().alpha != 0.0F && component.focusable != false
                    componentView.isFocusableInTouchMode =
                        component.style().alpha != 0.0F && component.focusable != false
                }
            }
        }
    }

    /**
     * Adds size and weight spans for one highlight range.
     */
    private fun setHighlightFont(font: Font, text: Spannable, range: HighlightRange) {
        //  font size
        font.size?.let { size ->
            setSpan(
                text,
                AbsoluteSizeSpan(size.toInt(), true),
                range.start,
                range.end
            )
        }
        //  font weight
        font.weight?.let { weight ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The TypefaceSpan(Typeface) constructor exists only from API 28, hence the
                // version check.
                setSpan(
                    text,
                    TypefaceSpan(FontHelper.getTypeFace(weight, view)),
                    range.start,
                    range.end
                )
            } else {
                // Before API 28 only "bold" and "italic" are honored, as StyleSpan. Other weights
                // leave the range unstyled.
                val style = when (weight) {
                    "bold" -> Typeface.BOLD
                    "italic" -> Typeface.ITALIC
                    else -> null
                }
                style?.let {
                    setSpan(
                        text,
                        StyleSpan(it),
                        range.start,
                        range.end
                    )
                }
            }
        }
    }

    /**
     * Makes the highlight range clickable. A click launches the highlight's action.
     */
    private fun setClickableSpan(text: Spannable, highlight: Highlight, range: HighlightRange) =
        setSpan(
            text,
            object : ClickableSpan() {

                override fun onClick(widget: View) {
                    if (highlight.action != null) {
                        launch {
                            startAction(highlight.action)
                        }
                    }
                }

                // Not calling super keeps ClickableSpan from applying link color and underline, so
                // the highlight's own color and underline spans decide how it looks.
                override fun updateDrawState(ds: TextPaint) {
                    ds.linkColor = Color.parseColor("#00FFFFFF")
                    ds.bgColor = Color.parseColor("#00FFFFFF")
                    ds.isUnderlineText = false // remove underline to clickable text
                }
            },
            range.start, range.end
        )

    private suspend fun computeText(text: String, plan: PLYPlan?): Spannable {
        // Countdown tags are replaced first, then PlanTagHelper fills plan tags in the result.
        val newText = withCountdown(text).let { fillProductInfo(it, plan) }
        val spannable = SpannableStringBuilder()
        spannable.append(newText)
        return spannable
    }

    private fun withCountdown(text: String): String {
        var computedText = text

        // Each countdown tag type is parsed in turn on the output of the one before.
        for (tag in CountdownHelper.CountdownTag.values()) {
            val result =
                CountdownHelper.parse(tag, countdownDate ?: component.countdownDate, computedText)
            computedText = result.first
            // Only the first date found is kept; later tags reuse it as their target.
            if (countdownDate == null) {
                countdownDate = result.second
            }
        }

        return computedText
    }

    private fun handleCharactersEncoding(text: String): String {
        return text.replace("&amp;", "&")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .replace("&apos;", "'")
    }

    private suspend fun fillProductInfo(text: String?, plan: PLYPlan?): String {
        if (text == null) {
            return ""
        } else {
            // A null plan is still passed to PlanTagHelper.parse.
            return PlanTagHelper.parse(plan, text)
        }
    }

    private fun removeTags(text: String): String {
        return Regex("""\{\{COUNTDOWN(.*?)\}\}""").replace(text, "0")
            .replace(Regex("""\{\{[^}]*\}\}"""), "-")
    }

    private fun addPlanToEvents(plan: PLYPlan) {
        PLYEvent.addPlan(plan)
    }

    /**
     * Spans default to the whole text. If the range runs past the end, the span is retried from
     * the same start up to the text length. Any other failure, such as a start outside the text,
     * is only logged, and that span is dropped.
     */
    private fun setSpan(text: Spannable, span: Any, start: Int = 0, end: Int = text.length) {
        try {
            // With INCLUSIVE_EXCLUSIVE, text inserted at the span's start joins the span and text
            // inserted at its end does not.
            text.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        } catch (e: IndexOutOfBoundsException) {
            // With text of length 10, the range 4..15 is retried as 4..10, while the range 12..15
            // is logged and dropped.
            if (start !in 0..text.length) {
                PLYLogger.e("Unable to apply ${span::class.java.simpleName}", e)
                return
            }
            text.setSpan(span, start, text.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            PLYLogger.d(
                "Unable to apply ${span::class.java.simpleName} in range $start to $end" +
                        " so we apply until end of text", e
            )
        } catch (e: Exception) {
            PLYLogger.e("Unable to apply ${span::class.java.simpleName}", e)
        }
    }
}
