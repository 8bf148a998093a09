/*
 * Draws a search bar: a rounded input box with a search icon, a single-line text field and an
 * optional clear button, followed by a cancel label. The caller owns the query through `text` and
 * the callbacks. The composable keeps its own remembered TextFieldValue, which holds both the text
 * and the cursor. Typing updates that local value first and then reports the new text through
 * onTextChanged. When the caller passes a different `text`, an effect copies it back into the
 * field. Two further effects handle delayed auto-focus and a search-box analytics report once the
 * keyboard has been showing for a while.
 */
package search.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicText
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import app.analytics.search.SearchAnalytics
import kotlinx.coroutines.delay
import log.Logger
import resource.R

@Composable
fun SearchBar(
	text: String = "",
	onTextChanged: (String) -> Unit = {},
	onSearchAction: () -> Unit = {},
	onClearClick: () -> Unit = {},
	onCancelClick: () -> Unit = {},
	autoFocus: Boolean = true
) {

	Logger.d("SearchBar") { "init" }

	val focusRequester = remember { FocusRequester() }
	// Remembered with no key, so later changes to `text` do not reset it here; the effect below
	// does that. The cursor starts at the end, so "cat" gives TextRange(3).
	val textFieldValueState =
		remember { mutableStateOf(TextFieldValue(text, TextRange(text.length))) }
	var textFieldValue by textFieldValueState
	val keyboardController = LocalSoftwareKeyboardController.current

	LaunchedEffect(text) {
		Logger.d("SearchBar") { "launchedEffect textFiledValue: ${textFieldValueState.value.text}, text: $text" }
		// Skips the update when the caller only echoes back what was typed, so the user's cursor
		// or selection is kept. Any other value replaces the field and moves the cursor to the
		// end.
		if (textFieldValueState.value.text != text) {
			textFieldValue = TextFieldValue(
				text = text,
				selection = if (text.isEmpty()) TextRange.Zero else TextRange(text.length)
			)
		}
	}

	// Keyed on Unit, so this runs only once per entry into composition and reads autoFocus only at
	// that moment. Later changes to autoFocus have no effect.
	LaunchedEffect(Unit) {
		Logger.d("SearchBar") { "launchedEffect autoFocus: $autoFocus" }
		if (autoFocus) {
			delay(300)
			focusRequester.requestFocus()
		}
	}

	// Reports a search box click once the keyboard has stayed visible for a moment
	WindowInsets.isImeVisible.let { isImeVisible ->
		LaunchedEffect(isImeVisible) {
			// If the keyboard hides within the 500 ms, the key changes and this coroutine is
			// cancelled, so nothing is reported. Each new showing restarts the timer and can
			// report again.
			if (isImeVisible) {
				delay(500)
				SearchAnalytics.reportSearchBoxClick()
			}
		}
	}

	Row(
		modifier = Modifier
			.padding(horizontal = 12.dp, vertical = 4.dp),
		horizontalArrangement = Arrangement.Start,
		verticalAlignment = Alignment.CenterVertically
	) {
		// weight(1f) lets the input box take all the width left after the cancel label.
		Row(
			modifier = Modifier
				.background(colorResource(R.color.search_bar_background), RoundedCornerShape(12.dp))
				.weight(1f)
				.height(36.dp),
			horizontalArrangement = Arrangement.SpaceBetween,
			verticalAlignment = Alignment.CenterVertically
		) {
			Image(
				painter = painterResource(R.drawable.ic_search), contentDescription = "Search",
				modifier = Modifier
					.padding(start = 10.dp)
					.width(16.dp)
					.height(16.dp)
					.align(Alignment.CenterVertically),
				contentScale = ContentScale.Fit
			)
			// Storing the full value, selection included, before calling onTextChanged means the
			// caller's echoed `text` matches, and the effect above leaves the cursor alone.
			BasicTextField(
				value = textFieldValue,
				onValueChange = {
					textFieldValue = it
					onTextChanged(it.text)
				},
				modifier = Modifier
					.padding(horizontal = 4.dp)
					.weight(1f)
					.focusRequester(focusRequester),
				textStyle = TextStyle(
					color = colorResource(R.color.search_bar_text),
					fontSize = 14.sp,
					fontWeight = FontWeight(400),
					letterSpacing = 0.56.em,
					textAlign = TextAlign.Start,
					lineHeight = 20.sp
				),
				keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
				keyboardActions = KeyboardActions(onSearch = {
					keyboardController?.hide()
					onSearchAction()
				}),
				singleLine = true,
				cursorBrush = SolidColor(colorResource(id = R.color.search_bar_cursor)),
				decorationBox = {
					if (textFieldValue.text.isEmpty()) {
						// The hint is drawn only while the local text is empty; it() then draws
						// the editable text on top in the same box.
						BasicText(
							text = stringResource(R.string.search_bar_hint),
							style = TextStyle(
								color = colorResource(R.color.search_bar_hint_text),
								fontSize = 14.sp,
								fontWeight = FontWeight(400),
								letterSpacing = 0.56.em,
								textAlign = TextAlign.Start,
								lineHeight = 20.sp,
							)
						)
					}
					it()
				})
			// Visibility follows the caller's `text`, not the local field, so the button appears
			// only once the caller passes the typed text back. onClearClick does not empty the
			// field itself; the caller must pass an empty `text`, which the first effect then
			// applies.
			if (text.isNotEmpty()) {
				Image(
					painter = painterResource(R.drawable.ic_search_clear),
					contentDescription = "Clear",
					modifier = Modifier
						.padding(end = 8.dp)
						.width(20.dp)
						.height(20.dp)
						.clickable(onClick = { onClearClick() }),
					contentScale = ContentScale.Fit
				)
			}
		}
		// Sits outside the rounded box and only calls onCancelClick; unlike the search action, it
		// does not hide the keyboard here.
		BasicText(
			text = stringResource(R.string.search_cancel),
			modifier = Modifier
				.padding(start = 8.dp)
				.clickable(onClick = { onCancelClick() }),
			style = TextStyle(
				color = colorResource(R.color.search_cancel_text),
				fontSize = 14.sp,
				fontWeight = FontWeight(400),
				letterSpacing = 0.56.em,
				textAlign = TextAlign.Center,
				lineHeight = 20.sp,
			)
		)
	}
}
