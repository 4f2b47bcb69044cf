package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link ViewPager} utilisable avec animations fluides.
 * <br>
 * Permet également d'indiquer si la page en cours est "swipable" ou non, auquel cas cela empêche de recevoir des événements sur les swipes.
 */
@SuppressWarnings("unused")
public class SmoothViewPager extends ViewPager {
    /**
     * Page indexes compared against getCurrentItem(). Duplicates are allowed, and no index is ever
     * removed once added.
     */
    private List<Integer> pagesNotSwipable = new ArrayList<>();

    public SmoothViewPager(Context androidContext, AttributeSet attr) {
        super(androidContext, attr);
    }

    /**
     * Override the method to set a fluid animation.
     */
    @Override
    void smoothScrollTo(int x, int y, int velocity) {
        // The caller's velocity is ignored and 1 is passed on every scroll. This override only
        // compiles because the class sits in ViewPager's package, where this method is
        // package-private.
        super.smoothScrollTo(x, y, 1);
    }

    /**
     * Ajout de l'index d'une page for laquelle le swipe est interdit.
     */
    public void addNotSwipablePage(int pageIndex) {
        pagesNotSwipable.add(pageIndex);
    }

    /**
     * Method to intercept that swipe event by not allowing the page underneath to get them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On a listed page this returns false without asking ViewPager, so the pager never takes
        // the gesture from its children.
        return !pagesNotSwipable.contains(getCurrentItem()) && super.onInterceptTouchEvent(ev);
    }

    /**
     * Method to intercept that touch event by not allowing the page underneath to get them.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // On a listed page the event is not consumed and ViewPager never sees it, so the page
        // cannot be dragged.
        return !pagesNotSwipable.contains(getCurrentItem()) && super.onTouchEvent(ev);
    }
}
