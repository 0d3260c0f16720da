/*
 * Renders one ruby token as a column with a pinyin row above a Hanzi glyph, and either row can be
 * hidden. RubyTokenView resolves font sizes, gap, minimum width and colours from explicit
 * arguments, the optional typography and the ambient UI metrics, then passes them to PinyinArea
 * and HanziText. PinyinArea picks between several alternative readings, one split reading or a
 * plain string, and PinyinPartsLine lays out initial, final and tone for the chosen display style.
 * Every row height comes from pinyinLineHeight, so rows line up across tokens. The annotated
 * overflow is added to the pinyin area and subtracted from the column spacing, which leaves the
 * pinyin-top-to-text distance at lineHeight plus gap.
 */
package top.solriza.yyp.core.ruby

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.max
import kotlin.math.round
import top.solriza.yyp.core.ui.LocalYypUiMetrics

/**
 * Keeps the platform font padding on pinyin glyphs. It is shared by the plain, BASIC and per-part
 * pinyin Text calls but not by the tone numbers, which set their own line height.
 */
private val PinyinTextStyle = TextStyle(
    platformStyle = PlatformTextStyle(includeFontPadding = true),
)

/**
 * Typography values are raw numbers turned into sp or dp inside the parameter defaults, so an
 * explicit argument always overrides typography. A typography line height of zero or less is
 * dropped, and so is a negative gap.
 */
@Composable
fun RubyTokenView(
    data: RubyTokenData,
    modifier: Modifier = Modifier,
    isActive: Boolean = false,
    activeStyle: RubyTokenActiveStyle = RubyTokenActiveStyle.SURFACE,
    showPinyinArea: Boolean = true,
    showText: Boolean = true,
    underlineText: Boolean = false,
    displayStyle: RubyTokenDisplayStyle = RubyTokenDisplayStyle.ANNOTATED,
    pinyinBlur: Boolean = false,
    pinyinBlurRadius: Dp = 3.dp,
    pinyinBlurOpacity: Float = 0.45f,
    typography: RubyTokenTypography? = null,
    pinyinFontSize: TextUnit = typography?.pinyinFontSize?.sp ?: 12.sp,
    toneFontSize: TextUnit? = typography?.toneFontSize?.sp,
    textFontSize: TextUnit = typography?.textFontSize?.sp ?: 22.sp,
    textLineHeight: TextUnit? =
        typography?.textLineHeight?.takeIf { it > 0f }?.sp,
    pinyinTextGap: Dp? = typography?.pinyinTextGap?.takeIf { it >= 0f }?.dp,
    toneConnectorSpacing: Dp? = null,
    tokenMinWidth: Dp = typography?.tokenMinWidth?.dp ?: 38.dp,
    colors: RubyTokenColors? = null,
) {
    val display = LocalYypUiMetrics.current
    // The unscaled arguments are kept under base names because the scaled values below shadow the
    // parameter names.
    val basePinyinFontSize = pinyinFontSize
    val baseTextFontSize = textFontSize
    val pinyinFontSize = display.scaledText(basePinyinFontSize)
    val toneFontSize = toneFontSize?.let { display.scaledText(it) }
    val textFontSize = display.scaledText(baseTextFontSize)
    val textLineHeight = textLineHeight?.let { display.scaledText(it) }
    // When no colours are passed, defaults are chosen per activeStyle.
    val resolvedColors = colors ?: RubyTokenDefaults.colors(activeStyle)
    val shape = RoundedCornerShape(display.scaled(6.dp))
    val effectivePinyinFontSize = pinyinFontSize
    // A tone size of zero or less counts as absent, so the tone metrics supply their own number
    // size.
    val resolvedToneFontSize = toneFontSize?.takeIf { it.value > 0f }
    // Falls back to 1.08 times the text size, rounded; for example a 22sp text gives round(23.76)
    // = 24sp.
    val resolvedLineHeight = textLineHeight?.takeIf { it.value > 0f }
        ?: round(textFontSize.value * 1.08f).sp
    // An explicit gap is scaled and discarded if negative. Otherwise the gap is the larger of 4
    // times layoutScale and 42% of the pinyin size; for example 12sp with scale 1 gives max(4,
    // round(5.04)) = 5dp.
    val resolvedGap = pinyinTextGap
        ?.let { display.scaled(it) }
        ?.takeIf { it >= 0.dp }
        ?: max(display.layoutScale * 4f, round(effectivePinyinFontSize.value * 0.42f)).dp
    // Stays null when absent or negative, which lets AnnotatedTone derive its own connector gap.
    val resolvedToneConnectorSpacing = toneConnectorSpacing
        ?.let { display.scaled(it) }
        ?.takeIf { it >= 0.dp }
    val resolvedMinWidth = display.scaled(tokenMinWidth)
    // Extra space the annotated tone may take below the pinyin line; subtracted from the gap to the text.
    val annotatedOverflow = if (
        showPinyinArea &&
        displayStyle == RubyTokenDisplayStyle.ANNOTATED &&
        (data.pinyinParts != null || data.alternativeTokens.isNotEmpty())
    ) {
        // The numeric result is read as dp. A tone size of 0 is passed when there is no override.
        RubyToneMetrics.annotatedBottomOverflow(
            pinyinFontSize = effectivePinyinFontSize.value,
            toneFontSize = resolvedToneFontSize?.value ?: 0f,
        ).dp
    } else {
        // No tone graphic is drawn, so no extra room is reserved and the column spacing keeps the
        // full gap.
        0.dp
    }
    // Active wins over polyphone. Under TEXT_ONLY an active token gets no active background and
    // falls back to the polyphone or transparent colour.
    val containerColor = when {
        isActive && activeStyle != RubyTokenActiveStyle.TEXT_ONLY -> resolvedColors.activeBackground
        data.isPolyphone -> resolvedColors.polyphoneBackground
        else -> Color.Transparent
    }
    // Blur applies only when pinyinBlur is set, and a negative radius is clamped to zero.
    val effectivePinyinBlurRadius = if (pinyinBlur) pinyinBlurRadius.coerceAtLeast(0.dp) else 0.dp
    // Opacity is clamped to 0..1 and used only while blur is on; otherwise the pinyin stays fully
    // opaque.
    val clampedPinyinBlurOpacity = pinyinBlurOpacity.coerceIn(0f, 1f)

    // The minimum width is set before the background, so the rounded background fills the full
    // minimum width, and the padding sits inside it. The spacing becomes gap minus overflow only
    // when both rows show; with 5dp gap and 3dp overflow it is 2dp, while the pinyin area grows by
    // 3dp.
    Column(
        modifier = modifier
            .defaultMinSize(minWidth = resolvedMinWidth)
            .background(color = containerColor, shape = shape)
            .padding(
                horizontal = display.scaled(1.dp),
                vertical = 0.dp,
            )
            .padding(
                start = 0.dp,
                top = display.scaled(1.dp),
                end = 0.dp,
                bottom = if (showText) 0.dp else display.scaled(2.dp),
            )
            .semantics(mergeDescendants = true) { },
        verticalArrangement = Arrangement.spacedBy(
            if (showPinyinArea && showText) resolvedGap - annotatedOverflow else 0.dp
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The blur and alpha modifier is applied to the whole pinyin area, so every alternative
        // reading is blurred together.
        if (showPinyinArea) {
            PinyinArea(
                data = data,
                displayStyle = displayStyle,
                isActive = isActive,
                activeStyle = activeStyle,
                pinyinFontSize = effectivePinyinFontSize,
                toneFontSize = resolvedToneFontSize,
                toneConnectorSpacing = resolvedToneConnectorSpacing,
                annotatedOverflow = annotatedOverflow,
                colors = resolvedColors,
                modifier = Modifier
                    .blur(effectivePinyinBlurRadius)
                    .alpha(if (pinyinBlur) clampedPinyinBlurOpacity else 1f),
            )
        }

        // The text receives the resolved line height, which only sets HanziText's minimum box
        // height.
        if (showText) {
            HanziText(
                text = data.text,
                isPolyphone = data.isPolyphone,
                isActive = isActive,
                underlineText = underlineText,
                textFontSize = textFontSize,
                textLineHeight = resolvedLineHeight,
                colors = resolvedColors,
            )
        }
    }
}

/**
 * The area keeps one fixed height whatever it shows. More than one alternative takes priority over
 * pinyinParts, which takes priority over the plain string. A single alternative with null parts
 * falls through to the plain string, and an empty string draws nothing but still takes the height.
 */
@Composable
private fun PinyinArea(
    data: RubyTokenData,
    displayStyle: RubyTokenDisplayStyle,
    isActive: Boolean,
    activeStyle: RubyTokenActiveStyle,
    pinyinFontSize: TextUnit,
    toneFontSize: TextUnit?,
    toneConnectorSpacing: Dp?,
    annotatedOverflow: Dp,
    colors: RubyTokenColors,
    modifier: Modifier,
) {
    // Height is measured with a fixed reference tone so every token shares one pinyin row height.
    val lineHeight = pinyinLineHeight(
        displayStyle = displayStyle,
        tone = "1",
        pinyinFontSize = pinyinFontSize,
        toneFontSize = toneFontSize,
    )
    // The annotated overflow is included so the tone's lower extent counts in layout. This pairs
    // with the reduced column spacing in RubyTokenView.
    val areaHeight = lineHeight + annotatedOverflow

    Box(
        modifier = modifier.height(areaHeight),
        contentAlignment = Alignment.TopCenter,
    ) {
        when {
            // Each alternative is drawn highlighted, so it uses polyphoneText unless the active
            // pinyin colour applies. The 3dp spacing between alternatives is not scaled.
            data.alternativeTokens.size > 1 -> {
                Row(
                    modifier = Modifier.height(areaHeight),
                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    data.alternativeTokens.forEach { option ->
                        PinyinPartsLine(
                            parts = option.parts,
                            displayPinyin = option.displayPinyin,
                            style = displayStyle,
                            isActive = isActive,
                            activeStyle = activeStyle,
                            highlight = true,
                            pinyinFontSize = pinyinFontSize,
                            toneFontSize = toneFontSize,
                            toneConnectorSpacing = toneConnectorSpacing,
                            annotatedOverflow = annotatedOverflow,
                            colors = colors,
                        )
                    }
                }
            }

            data.pinyinParts != null -> {
                PinyinPartsLine(
                    parts = data.pinyinParts,
                    displayPinyin = data.displayPinyin,
                    style = displayStyle,
                    isActive = isActive,
                    activeStyle = activeStyle,
                    highlight = false,
                    pinyinFontSize = pinyinFontSize,
                    toneFontSize = toneFontSize,
                    toneConnectorSpacing = toneConnectorSpacing,
                    annotatedOverflow = annotatedOverflow,
                    colors = colors,
                )
            }

            // The plain string is bottom-aligned in a box of the base line height with no
            // overflow. It uses the active pinyin colour or the basic colour and never
            // polyphoneText.
            data.displayPinyin.isNotEmpty() -> {
                Box(
                    modifier = Modifier.height(lineHeight),
                    contentAlignment = Alignment.BottomCenter,
                ) {
                    Text(
                        text = data.displayPinyin,
                        color = if (shouldUseActivePinyinColor(isActive, activeStyle)) {
                            colors.activePinyin
                        } else {
                            colors.basic
                        },
                        fontSize = pinyinFontSize,
                        fontWeight = FontWeight.Medium,
                        lineHeight = pinyinFontSize.pinyinLineHeight(),
                        overflow = TextOverflow.Clip,
                        softWrap = false,
                        maxLines = 1,
                        style = PinyinTextStyle,
                    )
                }
            }
        }
    }
}

/**
 * The line height is measured with this reading's own tone rather than the reference tone. BASIC
 * shows the whole displayPinyin string. Any other style shows initial, final and tone separately,
 * skipping empty ones: ANNOTATED uses AnnotatedTone and every other non-BASIC style uses
 * SplitFlatTone.
 */
@Composable
private fun PinyinPartsLine(
    parts: RubyTokenParts,
    displayPinyin: String,
    style: RubyTokenDisplayStyle,
    isActive: Boolean,
    activeStyle: RubyTokenActiveStyle,
    highlight: Boolean,
    pinyinFontSize: TextUnit,
    toneFontSize: TextUnit?,
    toneConnectorSpacing: Dp?,
    annotatedOverflow: Dp,
    colors: RubyTokenColors,
) {
    val lineHeight = pinyinLineHeight(
        displayStyle = style,
        tone = parts.tone,
        pinyinFontSize = pinyinFontSize,
        toneFontSize = toneFontSize,
    )
    // In BASIC the parts object only supplies the tone for height; the text shown is displayPinyin
    // in the basic role colour.
    if (style == RubyTokenDisplayStyle.BASIC) {
        Box(
            modifier = Modifier.height(lineHeight),
            contentAlignment = Alignment.BottomCenter,
        ) {
            Text(
                text = displayPinyin,
                color = pinyinColor(isActive, activeStyle, highlight, colors.basic, colors),
                fontSize = pinyinFontSize,
                fontWeight = FontWeight.Medium,
                lineHeight = pinyinFontSize.pinyinLineHeight(),
                softWrap = false,
                maxLines = 1,
                style = PinyinTextStyle,
            )
        }
    } else {
        // The row includes the overflow so the annotated tone can extend below. Parts are
        // top-aligned, and each sits bottom-aligned in an equal-height box, so their bottoms line
        // up.
        Row(
            modifier = Modifier.height(lineHeight + annotatedOverflow),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            if (parts.initial.isNotEmpty()) {
                PinyinPartText(
                    text = parts.initial,
                    color = pinyinColor(isActive, activeStyle, highlight, colors.initial, colors),
                    fontSize = pinyinFontSize,
                    lineHeight = lineHeight,
                )
            }
            if (parts.finalPart.isNotEmpty()) {
                PinyinPartText(
                    text = parts.finalPart,
                    color = pinyinColor(isActive, activeStyle, highlight, colors.finalPart, colors),
                    fontSize = pinyinFontSize,
                    lineHeight = lineHeight,
                )
            }
            if (parts.tone.isNotEmpty()) {
                if (style == RubyTokenDisplayStyle.ANNOTATED) {
                    // The connector is drawn only when there is a final for it to attach to.
                    AnnotatedTone(
                        tone = parts.tone,
                        color = pinyinColor(isActive, activeStyle, highlight, colors.tone, colors),
                        showConnector = parts.finalPart.isNotEmpty(),
                        pinyinFontSize = pinyinFontSize,
                        toneFontSize = toneFontSize,
                        connectorSpacing = toneConnectorSpacing,
                        baseLineHeight = lineHeight,
                        annotatedOverflow = annotatedOverflow,
                    )
                } else {
                    SplitFlatTone(
                        tone = parts.tone,
                        color = pinyinColor(isActive, activeStyle, highlight, colors.tone, colors),
                        pinyinFontSize = pinyinFontSize,
                        toneFontSize = toneFontSize,
                    )
                }
            }
        }
    }
}

/**
 * Bottom-aligning inside a box of the shared line height gives initial and final the same bottom
 * edge whatever their glyph heights.
 */
@Composable
private fun PinyinPartText(
    text: String,
    color: Color,
    fontSize: TextUnit,
    lineHeight: Dp,
) {
    Box(
        modifier = Modifier.height(lineHeight),
        contentAlignment = Alignment.BottomCenter,
    ) {
        Text(
            text = text,
            color = color,
            fontSize = fontSize,
            fontWeight = FontWeight.Medium,
            lineHeight = fontSize.pinyinLineHeight(),
            softWrap = false,
            maxLines = 1,
            style = PinyinTextStyle,
        )
    }
}

/**
 * The number size is the override if given, otherwise the metrics' size for this tone. The row
 * height matches the pinyin line plus overflow, so both the connector canvas and the number fit
 * inside the reserved area.
 */
@Composable
private fun AnnotatedTone(
    tone: String,
    color: Color,
    showConnector: Boolean,
    pinyinFontSize: TextUnit,
    toneFontSize: TextUnit?,
    connectorSpacing: Dp?,
    baseLineHeight: Dp,
    annotatedOverflow: Dp,
) {
    val metrics = RubyToneMetrics.annotated(
        tone = tone,
        pinyinFontSize = pinyinFontSize.value,
    )
    val numberFontSize = toneFontSize ?: metrics.numberFontSize.sp
    val toneHeight = baseLineHeight + annotatedOverflow
    Row(
        modifier = Modifier.height(toneHeight),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        if (showConnector) {
            // The default gap is 15% of the pinyin size, clamped to 1.5..3.5dp; for example 12sp
            // gives 1.8dp and 30sp clamps from 4.5 to 3.5dp.
            val connectorGap = connectorSpacing
                ?: (pinyinFontSize.value * 0.15f).coerceIn(1.5f, 3.5f).dp
            // The canvas is the connector width plus a gap on each side, so center.x is the
            // connector's midpoint.
            Canvas(
                modifier = Modifier
                    .width(metrics.connectorWidth.dp + connectorGap * 2f)
                    .height(toneHeight),
            ) {
                val connectorWidth = metrics.connectorWidth.dp.toPx()
                val connectorHeight = metrics.connectorHeight.dp.toPx()
                val size = Size(connectorWidth, connectorHeight)
                // Pivot sits horizontally centred, half a pinyin line down, shifted by the tone's connector offset.
                val anchor = Offset(center.x, baseLineHeight.toPx() / 2f + metrics.connectorDy.dp.toPx())
                // The rectangle is centred on the anchor before rotation, so the rotation turns it
                // in place rather than swinging it.
                withTransform(
                    {
                        rotate(
                            degrees = metrics.connectorAngleDegrees,
                            pivot = anchor,
                        )
                    },
                ) {
                    // A corner radius of half the height gives the connector rounded, pill-shaped
                    // ends.
                    drawRoundRect(
                        color = color,
                        topLeft = Offset(anchor.x - connectorWidth / 2f, anchor.y - connectorHeight / 2f),
                        size = size,
                        cornerRadius = CornerRadius(connectorHeight / 2f),
                    )
                }
            }
        }
        Box(
            modifier = Modifier.height(toneHeight),
            contentAlignment = Alignment.TopCenter,
        ) {
            // The number is centred on the same half-line point as the connector, shifted by
            // numberDy, using half the font size read as dp. For example, a 16dp line, numberDy 0
            // and an 8sp number give an offset of 8 - 4 = 4dp.
            Text(
                text = tone,
                modifier = Modifier.offset(
                    y = baseLineHeight / 2f + metrics.numberDy.dp - numberFontSize.value.dp / 2f,
                ),
                color = color,
                fontSize = numberFontSize,
                fontWeight = FontWeight.Medium,
                lineHeight = numberFontSize,
                maxLines = 1,
            )
        }
    }
}

/**
 * The tone number follows the final after a 1dp unscaled gap. It is bold, with its line height
 * equal to its font size, so its height matches what pinyinLineHeight reserves for SPLIT_FLAT.
 */
@Composable
private fun SplitFlatTone(
    tone: String,
    color: Color,
    pinyinFontSize: TextUnit,
    toneFontSize: TextUnit?,
) {
    val metrics = RubyToneMetrics.splitFlat(pinyinFontSize.value)
    val numberFontSize = toneFontSize ?: metrics.numberFontSize.sp
    Text(
        text = tone,
        modifier = Modifier.padding(start = 1.dp),
        color = color,
        fontSize = numberFontSize,
        fontWeight = FontWeight.Bold,
        lineHeight = numberFontSize,
        maxLines = 1,
    )
}

/**
 * The colour priority is active, then polyphone, then regular. Unlike pinyin, the active text
 * colour applies even under TEXT_ONLY, because activeStyle is not consulted here.
 */
@Composable
private fun HanziText(
    text: String,
    isPolyphone: Boolean,
    isActive: Boolean,
    underlineText: Boolean,
    textFontSize: TextUnit,
    textLineHeight: TextUnit,
    colors: RubyTokenColors,
) {
    val color = when {
        isActive -> colors.activeText
        isPolyphone -> colors.polyphoneText
        else -> colors.text
    }
    // The sp line height becomes dp through the current density, so the minimum box height follows
    // font scaling. The Text itself does not receive this line height.
    val lineHeightDp = with(LocalDensity.current) { textLineHeight.toDp() }

    Box(
        modifier = Modifier.defaultMinSize(minHeight = lineHeightDp + 2.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = color,
            fontSize = textFontSize,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Clip,
            softWrap = false,
            maxLines = 1,
        )
        // The underline always uses polyphoneText, whatever the active state. It is a 1.2dp stroke
        // with 3dp dashes and 2dp gaps, sitting 0.5dp above the bottom of the box.
        if (underlineText) {
            // Dashed underline drawn just above the bottom edge of the text box.
            Canvas(modifier = Modifier.matchParentSize()) {
                drawLine(
                    color = colors.polyphoneText,
                    start = Offset(0f, size.height - 0.5f.dp.toPx()),
                    end = Offset(size.width, size.height - 0.5f.dp.toPx()),
                    strokeWidth = 1.2f.dp.toPx(),
                    pathEffect = PathEffect.dashPathEffect(
                        intervals = floatArrayOf(3.dp.toPx(), 2.dp.toPx()),
                    ),
                )
            }
        }
    }
}

/**
 * The active colour wins, then highlighted alternatives get polyphoneText. Everything else keeps
 * its role colour, such as initial, final, tone or basic.
 */
private fun pinyinColor(
    isActive: Boolean,
    activeStyle: RubyTokenActiveStyle,
    highlight: Boolean,
    regularColor: Color,
    colors: RubyTokenColors,
): Color = when {
    shouldUseActivePinyinColor(isActive, activeStyle) -> colors.activePinyin
    highlight -> colors.polyphoneText
    else -> regularColor
}

/**
 * Under TEXT_ONLY an active token keeps its normal pinyin colours, matching the missing background
 * in RubyTokenView.
 */
private fun shouldUseActivePinyinColor(
    isActive: Boolean,
    activeStyle: RubyTokenActiveStyle,
): Boolean = isActive && activeStyle != RubyTokenActiveStyle.TEXT_ONLY

/**
 * Returns the height of one pinyin row in dp, reading sp values directly as dp numbers. ANNOTATED
 * takes the larger of the glyph height and the tone height, with extra room only when the override
 * number is bigger than the metrics' default. SPLIT_FLAT takes the larger of the basic height and
 * the number size. BASIC uses the basic height. For example, at 12sp BASIC is max(17, round(13.2))
 * = 17dp.
 */
private fun pinyinLineHeight(
    displayStyle: RubyTokenDisplayStyle,
    tone: String,
    pinyinFontSize: TextUnit,
    toneFontSize: TextUnit?,
): Dp {
    val pinyinLineHeight = pinyinFontSize.pinyinGlyphLineHeight()
    if (displayStyle == RubyTokenDisplayStyle.ANNOTATED) {
        val metrics = RubyToneMetrics.annotated(
            tone = tone,
            pinyinFontSize = pinyinFontSize.value,
        )
        // A tone override smaller than the default number size never shrinks the required height,
        // because the extra is floored at zero.
        val requiredHeight = metrics.toneHeight + max(
            0f,
            (toneFontSize?.value ?: metrics.numberFontSize) - metrics.numberFontSize,
        )
        return max(pinyinLineHeight, requiredHeight).dp
    }
    val basicHeight = max(pinyinLineHeight, round(pinyinFontSize.value * 1.1f))
    if (displayStyle == RubyTokenDisplayStyle.SPLIT_FLAT) {
        val metrics = RubyToneMetrics.splitFlat(pinyinFontSize.value)
        val requiredHeight = toneFontSize?.value ?: metrics.numberFontSize
        return max(basicHeight, requiredHeight).dp
    }
    return basicHeight.dp
}

/**
 * Gives Text the same number as the row calculation, so the glyph box matches the reserved height.
 */
private fun TextUnit.pinyinLineHeight(): TextUnit = pinyinGlyphLineHeight().sp

/**
 * The +5 floor wins for small sizes and 34% wins from about 15sp up. For example, 12sp gives
 * max(17, 16) = 17 and 20sp gives max(25, 27) = 27.
 */
private fun TextUnit.pinyinGlyphLineHeight(): Float {
    val fontSize = value
    return max(fontSize + 5f, round(fontSize * 1.34f))
}
