/*
 * Binds teams to a card view inside a real activity and checks the title, the body, the
 * placeholder poster and the loaded poster. It also checks how the more button's background
 * changes as focus enters and leaves the card. Posters come first from a local HTTP server and
 * then from a file path. Each source gets a PNG of a different width, so the bitmap's width shows
 * which image reached the view. awaitBitmap drives the main looper until the drawable shown at
 * bind time is replaced.
 */
package app.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

import team.halvatv.android.stb.atvcenter.stable.R;

/**
 * Native graphics mode makes Bitmap creation and PNG compression produce real image data, so the
 * loaded bitmap keeps the width it was encoded with.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class TeamCardViewTest {

    /**
     * Always 4 pixels tall; only the width varies. For example, png(6) yields a 6x4 image, and
     * decoding it must give width 6.
     */
    private static byte[] png(int width) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static Bitmap awaitBitmap(TeamCardView card, Drawable placeholder) throws InterruptedException {
        // Polls up to 250 times at 20 ms each, about five seconds in all, and idles the main
        // looper each time so a posted image result reaches the view. It stops as soon as the
        // drawable is no longer the same object as the one passed in.
        for (int i = 0; i < 250 && card.posterImageView.getDrawable() == placeholder; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // When the loop ends, the shown drawable is expected to be the decoded bitmap; a drawable
        // of any other class makes this cast throw and fails the test.
        return ((BitmapDrawable) card.posterImageView.getDrawable()).getBitmap();
    }

    @Test
    public void cardShowsTeamAndHighlightsMoreWhileFocused() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        Button other = new Button(activity);
        TeamCardView card = new TeamCardView(activity);
        // the TV is not in touch mode; Robolectric's window is
        other.setFocusableInTouchMode(true);
        card.setFocusableInTouchMode(true);
        root.addView(other);
        root.addView(card);
        activity.setContentView(root);

        // Port 0 lets the system pick a free port, which is read back from the server's address to
        // build the logo URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] body = png(6);
        server.createContext("/logo.png", exchange -> {
            // The exact body length is sent before writing, so the client reads a fixed-length
            // response rather than a chunked one.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            card.bind(new Team("Red Team", "We play on Sundays",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/logo.png"));
            assertEquals("Red Team", card.titleTextView.getText().toString());
            assertEquals("We play on Sundays", card.bodyTextView.getText().toString());
            // Captured right after bind, before the looper runs, so it is the placeholder and not
            // the loaded image.
            Drawable placeholder = card.posterImageView.getDrawable();
            // Comparing constant states works because each getDrawable call may return a new
            // instance; a shared constant state means both come from the same drawable resource.
            assertSame(AppCompatResources.getDrawable(activity, R.drawable.ic_movie_empty).getConstantState(),
                    placeholder.getConstantState());
            assertEquals(6, awaitBitmap(card, placeholder).getWidth());
        } finally {
            // Stopping with a zero delay closes the server at once, and the finally block does
            // this even when an assertion above fails.
            server.stop(0);
        }

        File file = File.createTempFile("team", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(5));
        }
        // A plain file path is bound this time, with an empty body text.
        card.bind(new Team("Blue Team", "", file.getPath()));
        // The drawable shown right after this bind is the one the loop waits to see replaced; the
        // 5-pixel width proves the file image, not the earlier 6-pixel logo, is shown.
        assertEquals(5, awaitBitmap(card, card.posterImageView.getDrawable()).getWidth());

        assertTrue(card.requestFocus());
        // While the card has focus, the more button's background is a rounded GradientDrawable
        // filled with the theme's focus color.
        GradientDrawable focused = (GradientDrawable) card.moreButton.getBackground();
        assertEquals(ThemeColors.getFocusColor(activity), focused.getColor().getDefaultColor());
        assertTrue(focused.getCornerRadius() > 0);

        // Moving focus to the other button takes it off the card, which swaps the background back
        // to a transparent ColorDrawable.
        other.requestFocus();
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) card.moreButton.getBackground()).getColor());
    }
}
