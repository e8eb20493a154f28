/*
 * Shows a centered, non-focusable popup holding a two-by-two grid of cards, each linking to a
 * store page, over a container view that is dimmed while it is open. show inflates the layout,
 * sizes it from the screen dimensions through computeSizes, then builds the header and the card
 * grid. setupContent shrinks the shared contentHeight field, so it must run after computeSizes.
 * Each card gets a view id equal to its grid index, and the one StoreClickListener maps that id
 * back to a link through the same index constants used by cardImage and cardText. Closing,
 * dismissing or following a link all restore the container to full opacity.
 */
package app.popup;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.talronix.android.apps.memorygame.animals.R;

import model.GridCellBounds;

import util.CardStyler;
import util.GridFactory;

public class MoreAppsPopup
{
    /**
     * Static, so card clicks from every instance of this popup are handled one at a time.
     */
    private static final Object LOCK = new Object();

    /**
     * Two columns by two rows gives four cards with ids 0 to 3. Only 0, 1 and 2 have named
     * constants below, so id 3 takes the default branch in every switch.
     */
    private static final int NUMBER_OF_COLUMNS = 2;
    private static final int NUMBER_OF_ROWS = 2;
    /**
     * Both fractions are passed to GridFactory.computeCellBounds, each one for both axes.
     */
    private static final double MARGIN_PERCENT = 0.025;
    private static final double SUPPORT_PERCENT = 0.05;

    /**
     * Card indices shared by cardImage, cardText and getStoreLinkRes. The three switches must stay
     * in step, or a card would show one game and open another's link.
     */
    private static final int INDEX_CHRISTMAS_MEMORY_GAME = 0;
    private static final int INDEX_DOGS_MEMORY_GAME = 1;
    private static final int INDEX_FLAGS_MEMORY_GAME = 2;

    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    private final Context context;
    private final int screenWidth;
    private final int screenHeight;
    private final LinearLayout container;

    /**
     * Filled by computeSizes on each show. setupContent later reduces contentHeight in place.
     */
    private int popupWidth;
    private int popupHeight;
    private int headerHeight;
    private int contentHeight;
    private final Resources resources;
    private final StoreClickListener clickListener;

    /**
     * Null until the first show, then replaced by each later show.
     */
    private PopupWindow popup;

    /**
     * Loaded in show before setupHeader and setupContent, which both read it.
     */
    private Typeface typeface;

    public MoreAppsPopup(Context context, int screenWidth, int screenHeight, LinearLayout container)
    {
        this.context = context;
        resources = context.getResources();

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.container = container;

        clickListener = new StoreClickListener();
    }

    /**
     * Sizes the header, close icon and title from headerHeight, so computeSizes must already have
     * run. typeface must also be loaded first.
     */
    private void setupHeader(View popupView)
    {
        final LinearLayout header = popupView.findViewById(R.id.more_apps_header);
        final LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) header.getLayoutParams();
        headerLayoutParams.height = headerHeight;
        header.setLayoutParams(headerLayoutParams);

        final ImageView close = popupView.findViewById(R.id.close);
        final int closeSize = (int) (headerHeight * 0.7);
        close.getLayoutParams().width = closeSize;
        close.getLayoutParams().height = closeSize;

        final TextView title = popupView.findViewById(R.id.title);
        title.getLayoutParams().height = headerHeight;
        title.setTypeface(typeface);

        close.setOnClickListener(v -> onCloseClicked(v));
    }

    /**
     * Fits the content area inside the popup with 2% side padding and 2.5% vertical padding, then
     * fills it with a table of card rows. With a 972 by 909 content area, padding is 19 and
     * vertical padding 22, so the content becomes 934 wide and 865 high. Because contentHeight is
     * reduced in place, this must run exactly once after each computeSizes call.
     */
    private void setupContent(View popupView)
    {
        final int padding = (int) (popupWidth * 0.02);
        final int verticalPadding = (int) (contentHeight * 0.025);
        contentHeight -= 2 * verticalPadding;

        final int contentWidth = popupWidth - 2 * padding;

        final LinearLayout content = popupView.findViewById(R.id.more_apps_content);
        final LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) content.getLayoutParams();
        contentLayoutParams.height = contentHeight;
        contentLayoutParams.width = contentWidth;
        contentLayoutParams.leftMargin = padding;
        contentLayoutParams.rightMargin = padding;
        contentLayoutParams.topMargin = verticalPadding;
        contentLayoutParams.bottomMargin = verticalPadding;

        content.setLayoutParams(contentLayoutParams);

        final TableLayout gridLayout = new TableLayout(context);

        // GridFactory supplies the cell size and margins for the padded area. The same margins are
        // applied around every card.
        final GridCellBounds cellBounds = GridFactory.computeCellBounds(
                contentWidth,
                contentHeight,
                NUMBER_OF_COLUMNS,
                NUMBER_OF_ROWS,
                MARGIN_PERCENT,
                MARGIN_PERCENT,
                SUPPORT_PERCENT,
                SUPPORT_PERCENT);

        for (int i = 0; i < NUMBER_OF_ROWS; i++)
        {
            // the first row also takes half of the unused height to center the grid vertically
            final int topMargin = i == 0
                    ? cellBounds.getRemainingHeight() / 2 + cellBounds.getTopMargin()
                    : cellBounds.getTopMargin();

            gridLayout.addView(
                    createRow(
                            NUMBER_OF_COLUMNS,
                            i,
                            cellBounds.getCellSize(),
                            cellBounds.getLeftMargin(),
                            topMargin,
                            cellBounds.getRightMargin(),
                            cellBounds.getBottomMargin()));
        }

        content.addView(gridLayout);
    }

    /**
     * The popup is 90% of the screen width and 55% of its height. The header takes 14% of that
     * height by integer division and the content the rest. For a 1080 by 1920 screen this gives a
     * 972 by 1056 popup, a 147 header and 909 of content.
     */
    private void computeSizes()
    {
        popupWidth = (int) (screenWidth * 0.9);
        popupHeight = (int) (screenHeight * 0.55);

        headerHeight = popupHeight * 14 / 100;
        contentHeight = popupHeight - headerHeight;
    }

    /**
     * Inflates one card and sizes it to a square whose image takes 72% of the height. The card is
     * tagged with its grid index (row times columns plus column) so the click listener can find
     * its link; for example, row 1, column 0 in a two-column grid gives id 2. The view is inflated
     * against the container without being attached; createRow adds it to the row.
     */
    private View createCard(int maxColumns, int currentRow, int currentCol, int size, int leftMargin, int topMargin, int rightMargin, int bottomMargin)
    {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View card = inflater.inflate(
                R.layout.card,
                container,
                false);

        final LinearLayout layout = card.findViewById(R.id.card_layout);
        final ImageView img = card.findViewById(R.id.card_image);
        final AppCompatTextView txt = card.findViewById(R.id.card_text);

        // New TableRow params replace those from the inflated layout, so these margins and the
        // square size below are what the row uses.
        final TableRow.LayoutParams cardParams = new TableRow.LayoutParams();
        cardParams.leftMargin = leftMargin;
        cardParams.topMargin = topMargin;
        cardParams.rightMargin = rightMargin;
        cardParams.bottomMargin = bottomMargin;

        final int id = currentRow * maxColumns + currentCol;

        layout.setLayoutParams(cardParams);
        layout.setId(id);
        layout.getLayoutParams().height = size;
        layout.getLayoutParams().width = size;
        layout.requestLayout();

        layout.setOnClickListener(clickListener);

        img.getLayoutParams().width = size;
        img.getLayoutParams().height = (int) (size * 0.72);

        img.setImageResource(cardImage(id));
        txt.setText(cardText(id));
        txt.setTypeface(typeface, Typeface.BOLD);

        CardStyler.setAutoSize(txt, 5, 16);

        return layout;
    }

    private TableRow createRow(int maxColumns, int currentRow, int size, int leftMargin, int topMargin, int rightMargin, int bottomMargin)
    {
        final TableRow row = new TableRow(context);
        row.setHorizontalGravity(Gravity.CENTER);

        // One card per column. Every card in a row gets the same margins, including the first
        // row's larger top margin.
        for (int i = 0; i < maxColumns; i++)
        {
            row.addView(createCard(maxColumns, currentRow, i, size, leftMargin, topMargin, rightMargin, bottomMargin));
        }

        return row;
    }

    /**
     * Any other position, including index 3, falls back to the default image. cardText and
     * getStoreLinkRes use the same fallback.
     */
    private int cardImage(int position)
    {
        switch (position)
        {
            case INDEX_CHRISTMAS_MEMORY_GAME:
                return R.drawable.christmas_memory_game;
            case INDEX_DOGS_MEMORY_GAME:
                return R.drawable.dogs_memory_game;
            case INDEX_FLAGS_MEMORY_GAME:
                return R.drawable.flags_memory_game;
            default:
                return R.drawable.pop_the_balloons;
        }
    }

    private int cardText(int position)
    {
        switch (position)
        {
            case INDEX_CHRISTMAS_MEMORY_GAME:
                return R.string.christmas_memory_game;
            case INDEX_DOGS_MEMORY_GAME:
                return R.string.dogs_memory_game;
            case INDEX_FLAGS_MEMORY_GAME:
                return R.string.flags_memory_game;
            default:
                return R.string.pop_the_balloons;
        }
    }

    /**
     * Restores opacity directly as well, though the dismiss listener set in show does the same.
     */
    private void onCloseClicked(View view)
    {
        popup.dismiss();
        container.setAlpha(1.0f);
    }

    private void onDismissed()
    {
        container.setAlpha(1.0f);
    }

    /**
     * Returns false before show has ever run, because popup is still null.
     */
    public boolean isShowing()
    {
        return popup != null && popup.isShowing();
    }

    /**
     * Order matters here. computeSizes fills the size fields used by the PopupWindow and by
     * setupHeader and setupContent, and the typeface must be loaded before those two read it. The
     * window is created non-focusable and centered on the container.
     */
    public void show()
    {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View popupView = inflater.inflate(
                R.layout.more_apps_popup,
                container,
                false);

        // compute popup width and height
        computeSizes();

        // create popup window
        popup = new PopupWindow(popupView, popupWidth, popupHeight, false);

        // set elevation
        popup.setElevation(5.0f);

        // dim background
        container.setAlpha(0.25f);

        // setup typeface
        typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/maiandra.ttf");

        // setup header
        setupHeader(popupView);

        // setup content
        setupContent(popupView);

        // restore background on dismiss
        popup.setOnDismissListener(() -> onDismissed());

        // show
        popup.showAtLocation(container, Gravity.CENTER, 0, 0);
    }

    /**
     * One instance serves every card. It reads the clicked view's id, which createCard set to the
     * card's grid index, to pick the link.
     */
    class StoreClickListener implements View.OnClickListener
    {
        private Intent buildStoreIntent(int linkResId)
        {
            // Builds a view intent from a link string resource. A new intent is built for each
            // attempt, so the package restriction of the first try isn't carried into the
            // fallback.
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            Uri link = Uri.parse(resources.getString(linkResId));
            storeIntent.setData(link);

            setNewTaskFlags(storeIntent);

            return storeIntent;
        }

        private int getStoreLinkRes(int viewId)
        {
            switch (viewId)
            {
                case INDEX_CHRISTMAS_MEMORY_GAME:
                    return R.string.christmas_memory_game_link;
                case INDEX_DOGS_MEMORY_GAME:
                    return R.string.dogs_memory_game_link;
                case INDEX_FLAGS_MEMORY_GAME:
                    return R.string.flags_memory_game_link;
                default:
                    return R.string.pop_the_balloons_link;
            }
        }

        private void setNewTaskFlags(Intent intent)
        {
            // setFlags replaces any flags already set. NEW_TASK lets the intent start from a
            // non-activity context, and NO_HISTORY keeps the opened page out of the back stack
            // once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }

        @Override
        public void onClick(View view)
        {
            // First tries the store app package. If startActivity throws, for example because that
            // app isn't installed, it retries with no package. If the retry also fails the error
            // is dropped, and the popup closes and the container is undimmed either way.
            synchronized (LOCK)
            {
                int resId = getStoreLinkRes(view.getId());

                try
                {
                    final Intent storeIntent = buildStoreIntent(resId);

                    storeIntent.setPackage(GOOGLE_PLAY_PACKAGE);
                    context.startActivity(storeIntent);
                }
                catch (Exception innerException)
                {
                    // fall back to any app that can open the link
                    try
                    {
                        final Intent storeIntent = buildStoreIntent(resId);

                        context.startActivity(storeIntent);
                    }
                    catch (Exception outerException)
                    {
                    }
                }

                popup.dismiss();
                container.setAlpha(1.0f);
            }
        }
    }
}
