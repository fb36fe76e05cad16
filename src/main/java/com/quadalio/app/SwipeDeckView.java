/*
 * Shows one full-size panel and, during a drag or a programmatic turn, a second panel placed just
 * above or below it, moving both to follow the finger and then animating to either commit or snap
 * back. Touches pass through dispatchTouchEvent, onInterceptTouchEvent or onTouchEvent, beginDrag,
 * dragTo and movePanels; release goes through endDrag, finishGesture and completeGesture.
 * completeGesture swaps the incoming panel into current, then either tells Pager or runs a
 * choice's open action. The forward neighbour is loaded a frame after settling and waits in next
 * until a drag claims it. While the settle animator runs, isMoving is true and touches are
 * swallowed.
 */
package com.quadalio.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.util.List;
import java.util.function.Supplier;

/**
 * Full-screen deck of vertically paged panels. The next neighbour is prepared
 * ahead of time so vertical navigation follows the gesture.
 */
final class SwipeDeckView extends FrameLayout {

    /**
     * Direction 1 is the panel below, revealed by dragging up, and -1 is the panel above. settled
     * receives the committed direction, or 0 after a snap back.
     */
    interface Pager {
        boolean canMove(int direction);
        Panel loadAdjacent(int direction);
        void settled(int direction);
    }

    /**
     * An alternate forward destination tied to a trigger view. preview is called each time the
     * choice is placed, and open runs only once that preview has slid fully into place. When
     * coversCurrent is set, the current panel stays still under the preview and sideways motion is
     * clamped to zero.
     */
    static final class Choice {
        final View trigger;
        final Supplier<Panel> preview;
        final Runnable open;
        final boolean coversCurrent;

        Choice(View trigger, Supplier<Panel> preview, Runnable open, boolean coversCurrent) {
            this.trigger = trigger;
            this.preview = preview;
            this.open = open;
            this.coversCurrent = coversCurrent;
        }
    }

    /**
     * scroll is the inner scroller: a drag that starts in its bounds scrolls content until its
     * edge before paging begins. forwardChoice can be dragged open when the content cannot scroll
     * further down, or from outside the content; turn(1) opens it when there is no next page.
     */
    static final class Panel {
        final View view;
        final ScrollView scroll;
        final List<Choice> choices;
        final Choice forwardChoice;

        Panel(View view, ScrollView scroll, List<Choice> choices, Choice forwardChoice) {
            this.view = view;
            this.scroll = scroll;
            this.choices = choices;
            this.forwardChoice = forwardChoice;
        }
    }

    private final Pager pager;
    private final int slop;
    private final int flingSpeed;
    private final int maximumVelocity;
    /**
     * A single instance, so removeCallbacks can drop a queued preparation before another is
     * posted.
     */
    private final Runnable warmNext = this::prepareNext;

    private Panel current;
    /**
     * A forward panel loaded ahead but not yet attached. placeNeighbor takes it and clears it, and
     * invalidateNeighbors discards it.
     */
    private Panel next;
    /**
     * The second attached panel, offset by incomingDirection times the height; it is null when
     * idle.
     */
    private Panel incoming;
    /**
     * When non-null, incoming is this choice's preview, and dragTo and endDrag apply the choice
     * rules.
     */
    private Choice active;
    private int incomingDirection;
    private VelocityTracker velocity;
    private ValueAnimator settle;

    private float downX;
    private float downY;
    private boolean downInContent;
    private Choice touchChoice;
    private boolean swallowStream;
    private boolean dragging;
    /**
     * Vertical drag displacement in pixels; it is negative toward the panel below. A committed
     * page sits at -direction times the height.
     */
    private float offset;
    private float horizontalOffset;

    SwipeDeckView(Context context, Pager pager) {
        super(context);
        this.pager = pager;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        slop = configuration.getScaledTouchSlop();
        // Deliberately high threshold so only a fast fling advances without
        // enough drag distance.
        flingSpeed = configuration.getScaledMinimumFlingVelocity() * 6;
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
        setClipToPadding(true);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    /**
     * settle is cleared before cancel, so the end listener sees a stale animator and skips
     * completeGesture. Every child is then replaced by panel.
     */
    void show(Panel panel) {
        ValueAnimator pending = settle;
        settle = null;
        if (pending != null) pending.cancel();
        invalidateNeighbors();
        removeAllViews();
        current = panel;
        next = incoming = null;
        active = null;
        incomingDirection = 0;
        dragging = false;
        offset = horizontalOffset = 0;
        attach(panel);
        warmAdjacent();
    }

    int scrollPosition() { return current == null ? 0 : current.scroll.getScrollY(); }
    boolean isMoving() { return dragging || settle != null; }

    /**
     * Only the unattached prepared panel is dropped; an attached incoming view stays.
     */
    void invalidateNeighbors() {
        removeCallbacks(warmNext);
        next = null;
    }

    void warmAdjacent() {
        removeCallbacks(warmNext);
        postOnAnimation(warmNext);
    }

    private void prepareNext() {
        // Skipped mid-gesture or while detached, so loading never competes with a drag.
        if (isMoving() || current == null || !isAttachedToWindow() || !pager.canMove(1)) return;
        next = pager.loadAdjacent(1);
    }

    /**
     * Measuring and laying out at once gives a panel added mid-drag its full size immediately,
     * instead of waiting for the next layout pass.
     */
    private void attach(Panel panel) {
        addView(panel.view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (getWidth() > 0 && getHeight() > 0) {
            int width = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
            int height = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
            panel.view.measure(width, height);
            panel.view.layout(0, 0, getWidth(), getHeight());
        }
    }

    /**
     * Starts from offset 0 and animates the neighbour all the way in. At the last page a forward
     * turn opens forwardChoice instead; otherwise it returns false.
     */
    boolean turn(int direction) {
        if (current == null || isMoving()) return false;
        if (!pager.canMove(direction)) {
            if (direction == 1 && current.forwardChoice != null) {
                choose(current.forwardChoice);
                return true;
            }
            return false;
        }
        placeNeighbor(direction);
        finishGesture(direction);
        return true;
    }

    void choose(Choice choice) {
        // Choices that do not belong to the current panel are ignored.
        if (current == null || isMoving() || !current.choices.contains(choice)) return;
        placeChoice(choice);
        finishGesture(1);
    }

    @Override public boolean dispatchTouchEvent(MotionEvent event) {
        // All touches are swallowed while a settle animation runs, and so is the rest of any
        // stream that began during one.
        int action = event.getActionMasked();
        // Recorded per stream, so a finger that went down during a settle stays ignored after the
        // animation ends.
        if (action == MotionEvent.ACTION_DOWN) swallowStream = settle != null;
        if (settle != null || swallowStream) return true;
        if (action == MotionEvent.ACTION_DOWN) {
            recycleVelocity();
            velocity = VelocityTracker.obtain();
        }
        // The tracker is fed before children see the event, so velocity covers the whole stream
        // even when a child consumed its start.
        if (velocity != null) velocity.addMovement(event);
        boolean handled = super.dispatchTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) recycleVelocity();
        return handled;
    }

    @Override public boolean onInterceptTouchEvent(MotionEvent event) {
        if (current == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: recordTouch(event); return false;
            case MotionEvent.ACTION_MOVE: return beginDrag(event);
            default: return false;
        }
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        if (current == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                recordTouch(event);
                // The stream is claimed only if paging is possible in some direction; returning
                // false here stops later events of this stream from arriving.
                return pager.canMove(1) || pager.canMove(-1);
            case MotionEvent.ACTION_MOVE:
                if (!dragging) beginDrag(event);
                else dragTo(event.getX() - downX, event.getY() - downY);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
            // A second finger snaps the drag back.
            case MotionEvent.ACTION_POINTER_DOWN:
                if (dragging) finishGesture(0);
                return true;
            default:
                return true;
        }
    }

    private void recordTouch(MotionEvent event) {
        downX = event.getX();
        downY = event.getY();
        // Compared against the scroll view's vertical bounds, to decide whether inner scrolling
        // gets priority.
        downInContent = downY >= current.scroll.getTop() && downY < current.scroll.getBottom();
        touchChoice = null;
        if (current.choices.isEmpty()) return;
        Rect bounds = new Rect();
        int[] location = new int[2];
        for (Choice choice : current.choices) {
            // Hidden triggers are skipped. The visible rect is moved to screen coordinates and
            // tested against the raw touch point; the first hit wins.
            if (!choice.trigger.getLocalVisibleRect(bounds)) continue;
            choice.trigger.getLocationOnScreen(location);
            bounds.offset(location[0], location[1]);
            if (bounds.contains((int) event.getRawX(), (int) event.getRawY())) {
                touchChoice = choice;
                return;
            }
        }
    }

    private boolean beginDrag(MotionEvent event) {
        float moveX = event.getX() - downX;
        float moveY = event.getY() - downY;
        // A touched trigger takes precedence. Otherwise forwardChoice applies unless the touch
        // began in content that can still scroll down.
        Choice drawer = touchChoice != null ? touchChoice
                : downInContent && current.scroll.canScrollVertically(1) ? null : current.forwardChoice;
        // An upward move beyond slop within an angle opens the drawer. For example, with moveY
        // -100, |moveX| must stay under 115 for a covering choice or under 220 for a sideways one.
        if (drawer != null && moveY < -slop && Math.abs(moveX) < -moveY * (drawer.coversCurrent ? 1.15f : 2.2f)) {
            dragging = true;
            placeChoice(drawer);
            dragTo(moveX, moveY);
            return true;
        }
        // Paging needs vertical dominance, e.g. moveY 100 with moveX 90 fails because 100 ≤ 103.5.
        if (Math.abs(moveY) <= slop || Math.abs(moveY) <= Math.abs(moveX) * 1.15f) return false;
        int direction = moveY < 0 ? 1 : -1;
        if (!pager.canMove(direction)) return false;
        // Content that can still scroll that way keeps the gesture for the ScrollView.
        if (downInContent && current.scroll.canScrollVertically(direction)) return false;
        dragging = true;
        dragTo(0, moveY);
        return true;
    }

    private void dragTo(float moveX, float moveY) {
        if (active != null) {
            float limit = getWidth() * 0.75f;
            // A sideways choice may drift up to three quarters of the width either way; vertical
            // travel only goes up, at most one height.
            float clampedX = active.coversCurrent ? 0 : Math.max(-limit, Math.min(limit, moveX));
            movePanels(clampedX, Math.max(-getHeight(), Math.min(0, moveY)));
            return;
        }
        // Reversing past the start swaps in the other neighbour; with no page that way the panels
        // stay pinned at rest.
        int direction = moveY < 0 ? 1 : -1;
        if (pager.canMove(direction)) {
            placeNeighbor(direction);
            movePanels(0, Math.max(-getHeight(), Math.min(getHeight(), moveY)));
        } else {
            movePanels(0, 0);
        }
    }

    private void placeNeighbor(int direction) {
        // The same side is reused, so each move event does not reload.
        if (incoming != null && incomingDirection == direction) return;
        if (incoming != null) removeView(incoming.view);
        // Forward placement consumes the prepared panel when there is one.
        incoming = direction == 1 && next != null ? next : pager.loadAdjacent(direction);
        if (direction == 1) next = null;
        incomingDirection = direction;
        // It is hidden from accessibility until it becomes current.
        incoming.view.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        incoming.view.setTranslationY(direction * getHeight());
        attach(incoming);
    }

    private void placeChoice(Choice choice) {
        active = choice;
        incomingDirection = 1;
        incoming = choice.preview.get();
        incoming.view.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        incoming.view.setTranslationY(getHeight());
        attach(incoming);
    }

    private void movePanels(float moveX, float moveY) {
        offset = moveY;
        horizontalOffset = moveX;
        // A covering choice leaves the current panel fixed while only the preview moves.
        boolean temporary = active != null && active.coversCurrent;
        current.view.setTranslationX(temporary ? 0 : moveX);
        current.view.setTranslationY(temporary ? 0 : offset);
        if (incoming == null) return;
        incoming.view.setTranslationY(incomingDirection * getHeight() + offset);
        // Example: at height 2000, offset -500 gives completion 0.25, so a horizontalOffset of 200
        // puts the preview at -150.
        float completion = Math.min(1f, Math.abs(offset) / Math.max(1, getHeight()));
        // A choice preview starts shifted opposite the current page and
        // centres as it is revealed.
        incoming.view.setTranslationX(active == null ? 0 : -horizontalOffset * (1f - completion));
    }

    private void endDrag() {
        float vertical = 0;
        if (velocity != null) {
            velocity.computeCurrentVelocity(1000, maximumVelocity);
            vertical = velocity.getYVelocity();
        }
        boolean distance;
        if (active != null && !active.coversCurrent) {
            // A sideways-moving choice needs some upward reveal plus enough
            // total travel before it opens.
            distance = -offset >= getHeight() * 0.11f
                    && Math.hypot(offset, horizontalOffset) >= getHeight() * 0.22f;
        } else {
            // For example, at height 2000 this needs 440 px of travel, and the sideways rule needs
            // 220 px up.
            distance = Math.abs(offset) >= getHeight() * 0.22f;
        }
        // A fling must travel at least three slops and move the same way as the drag; upward drags
        // have negative offset and negative velocity.
        boolean fling = Math.abs(offset) >= slop * 3
                && Math.abs(vertical) >= flingSpeed && vertical * offset > 0;
        // Without an incoming panel nothing can commit, so it snaps back.
        finishGesture(incoming != null && (distance || fling) ? incomingDirection : 0);
    }

    private void finishGesture(int direction) {
        dragging = false;
        float target = -direction * getHeight();
        // On commit the sideways position is held, so only vertical motion animates.
        float horizontalTarget = direction == 0 ? 0 : horizontalOffset;
        boolean settled = Math.abs(offset - target) < 1 && horizontalOffset == 0;
        // With animations off, no height, or already at target, it completes synchronously.
        if (!ValueAnimator.areAnimatorsEnabled() || settled || getHeight() == 0) {
            completeGesture(direction);
            return;
        }
        float start = offset;
        float horizontalStart = horizontalOffset;
        // Duration scales with remaining distance: offset -1500 toward -2000 at height 2000 gives
        // 100 + 115 × 0.25, which is 129 ms.
        ValueAnimator motion = ValueAnimator.ofFloat(0, 1).setDuration(Math.round(100
                + 115 * Math.min(Math.abs(target - start) / getHeight(), 1)));
        settle = motion;
        motion.setInterpolator(new DecelerateInterpolator());
        motion.addUpdateListener(animation -> {
            float progress = (float) animation.getAnimatedValue();
            movePanels(horizontalStart + (horizontalTarget - horizontalStart) * progress,
                    start + (target - start) * progress);
        });
        motion.addListener(new AnimatorListenerAdapter() {
            @Override public void onAnimationEnd(Animator animation) {
                // An animator cancelled by show or detach no longer matches settle, and is
                // ignored.
                if (settle != motion) return;
                settle = null;
                completeGesture(direction);
            }
        });
        motion.start();
    }

    private void completeGesture(int direction) {
        // Captured before active is cleared, so the open action can still run.
        Choice openedChoice = active;
        if (direction != 0 && incoming != null) {
            removeView(current.view);
            current = incoming;
            current.view.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_AUTO);
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        } else if (incoming != null) {
            removeView(incoming.view);
        }
        incoming = null;
        incomingDirection = 0;
        active = null;
        invalidateNeighbors();
        // Returns the new current panel, which sits at direction times height plus offset, to
        // zero, and resets stale sideways translation.
        movePanels(0, 0);
        // An opened choice skips pager.settled and warmAdjacent and hands control to its open
        // action.
        if (openedChoice != null && direction != 0) {
            openedChoice.open.run();
            return;
        }
        pager.settled(direction);
        warmAdjacent();
    }

    private void recycleVelocity() {
        if (velocity == null) return;
        velocity.recycle();
        velocity = null;
    }

    @Override protected void onDetachedFromWindow() {
        invalidateNeighbors();
        recycleVelocity();
        ValueAnimator pending = settle;
        settle = null;
        if (pending != null) pending.cancel();
        super.onDetachedFromWindow();
    }

    @Override public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Forward is offered when a forwardChoice exists, matching turn(1), which opens it.
        boolean forward = pager.canMove(1) || (current != null && current.forwardChoice != null);
        info.setScrollable(forward || pager.canMove(-1));
        if (forward) info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
        if (pager.canMove(-1)) info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
    }

    @Override public boolean performAccessibilityAction(int action, Bundle arguments) {
        if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD && turn(1)) return true;
        if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD && turn(-1)) return true;
        return super.performAccessibilityAction(action, arguments);
    }
}
