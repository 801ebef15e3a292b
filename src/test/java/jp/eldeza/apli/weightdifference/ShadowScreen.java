package jp.eldeza.apli.weightdifference;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives MainView a surface to draw on while it is on the screen, as a phone does, and keeps the
 * texts of the last frame drawn.
 */
@Implements(SurfaceView.class)
public class ShadowScreen extends ShadowSurfaceView {
	volatile List<String> frame = new ArrayList<String>();

	private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
		private List<String> texts;

		@Override
		public Canvas lockCanvas() {
			if (!realView.isAttachedToWindow()) {
				return null;
			}
			texts = new ArrayList<String>();
			return new Canvas() {
				@Override
				public void drawText(String text, float x, float y, Paint paint) {
					texts.add(text);
				}
			};
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frame = texts;
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}
}
