/*
 * Sets up a developer mode that is unlocked by a touch gesture. enable stores a view and calls the
 * native DevModeEnable; _initializeFromJni stores a callback handle and, on the UI thread,
 * attaches a touch listener to the stored view or to the first GLSurfaceView found in the main
 * activity's window, then turns on WebView debugging. Every touch event goes to one shared
 * GestureDetectorMulti, which sorts each touch sequence into a tap or swipe, keeps a timed
 * history, and calls DevModeOnGestureRecognized with the stored handle when the last five entries
 * are multi-finger taps. enable must run before initialization for its view to be used instead of
 * the search.
 */
package com.bradero.ghsdk;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

class DevMode {
    /**
     * Kept at 0 until initialization; it is only handed back unchanged when a gesture is
     * recognized.
     */
    private static long _callback = 0;
    private static View _mainView;

    /**
     * Static and created only once, so the gesture history survives repeated initialization.
     */
    static GestureDetectorMulti _gestureDetector;

    public static long getCallback() {
        return _callback;
    }

    public static View getMainView() {
        return _mainView;
    }

    @SuppressWarnings("unused")
    private static void _initializeFromJni(long callback) {
        _callback = callback;

        // Assumes a main activity is already set; a null one fails on the next line.
        Activity activity = Util.getMainActivity();

        // The view tree may only be searched and changed on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View view = getMainView();

                // Without a main view, search the view tree for a GLSurfaceView
                if(view == null) {
                    View root = activity.getWindow().getDecorView().getRootView();
                    Deque<View> stack = new ArrayDeque<>();

                    // Depth-first search with an explicit stack; children are pushed in order, so
                    // the last child of each group is visited first, and the loop stops at the
                    // first GLSurfaceView.
                    stack.push(root);
                    while(!stack.isEmpty() && view == null) {
                        View curView = stack.pop();
                        if(curView instanceof ViewGroup) {
                            ViewGroup curGroup = (ViewGroup)curView;
                            for(int i = 0; i < curGroup.getChildCount(); i++) {
                                stack.push(curGroup.getChildAt(i));
                            }
                        }
                        else if(curView instanceof GLSurfaceView) {
                           view = curView;
                        }
                    }
                }

                if(view != null) {
                    if(_gestureDetector == null) _gestureDetector = new GestureDetectorMulti();

                    // Replaces any touch listener the view already had.
                    view.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            return _gestureDetector.onTouchEvent(event);
                        }
                    });
                }

                // Runs whether or not a view was found.
                WebView.setWebContentsDebuggingEnabled(true);
            }
        });
    }

    public static void enable(View view) {
        _mainView = view;
        BradeRoSdkLib.DevModeEnable();
    }

    // Discretizes touch events into multi finger gestures of taps and swipes.
    public static class GestureDetectorMulti {
        // Minimum swipe distance in pixels
        private static long _minSwipeDistance = 100;
        // Milliseconds between each step of the pattern to be considered on time
        private static long _timeBetweenActionsMs = 600;

        public enum GestureType {
            kUnknown(-1),
            kDoubleTap(0),
            kSwipeLeft(1),
            kSwipeRight(2),
            kSwipeUp(3),
            kSwipeDown(4),
            kSingleTap(5),
            kSingleTapMulti(6),
            kDoubleTapMulti(7);

            private int _type;

            GestureType(int value){
                _type = value;
            }
        }

        /**
         * The unlock pattern is five multi-finger taps in a row.
         */
        private List<GestureType> _gestureRef = Arrays.asList(
            GestureType.kSingleTapMulti,
            GestureType.kSingleTapMulti,
            GestureType.kSingleTapMulti,
            GestureType.kSingleTapMulti,
            GestureType.kSingleTapMulti
        );

        private List<GestureType> _gestureHistory = new ArrayList<>();
        // Helper to detect fingers in motion events
        private int _activePointerId;
        // Store first and last events of a gesture to calculate swipes
        private MotionEvent _firstEvent;
        private MotionEvent _lastEvent;
        // This is to evaluate whether a tap or a swipe occurred
        private double _totalDist;
        // Maximum number of pointers seen during the current gesture
        private int _pointerCount;
        // Time of the last detected gesture
        private long _lastTimeMs;

        /**
         * The match result is returned, but onTouchEvent ignores it; a match is reported by
         * _gestureDetected itself.
         */
        private boolean _addHistory(GestureType gesture) {
            if(!_isActionOnTime()) {
                _resetHistory();
            }
            _gestureHistory.add(gesture);
            return _gestureDetected();
        }

        // We need to consider a gesture on time so that continuous touching doesn't count
        private boolean _isActionOnTime() {
            // The monotonic clock in milliseconds. _lastTimeMs is updated on every call, so each
            // gap is measured from the previous gesture: taps at 0, 400, 800, 1200 and 1600 ms are
            // all on time, but a 700 ms pause clears the history and the late tap starts a new
            // count of one.
            long currentTimeMs = System.nanoTime() / 1000000;
            boolean actionOnTime = (currentTimeMs - _lastTimeMs) < _timeBetweenActionsMs;
            _lastTimeMs = currentTimeMs;

            return actionOnTime;
        }

        private void _resetHistory() {
            _gestureHistory.clear();
        }

        // Check we match the last N gestures in our history
        private boolean _gestureDetected() {
            if(_gestureHistory.size() < _gestureRef.size()) return false;

            // The history is not cleared after a match, so a sixth on-time multi-finger tap
            // matches again.
            boolean matched = _gestureHistory.subList(
               _gestureHistory.size() - _gestureRef.size(), _gestureHistory.size()).equals(_gestureRef);
            if(matched) BradeRoSdkLib.DevModeOnGestureRecognized(getCallback());
            return matched;
        }

        // This is to evaluate whether we had a swipe or not and its direction
        private static GestureType _evaluateSwipe(MotionEvent firstEvent, MotionEvent lastEvent) {
            float distHorizontal = lastEvent.getX() - firstEvent.getX();
            float distVertical = lastEvent.getY() - firstEvent.getY();
            float absVert = Math.abs(distVertical);
            float absHorz = Math.abs(distHorizontal);
            // Very naive check for mostly straight swipes, if it's too curvy it won't count
            if(absVert / absHorz < 0.5 || absHorz / absVert < 0.5) {
                if(absHorz > absVert) {
                    if(distHorizontal < -_minSwipeDistance) {
                        return GestureType.kSwipeLeft;
                    } else if(distHorizontal > _minSwipeDistance) {
                        return GestureType.kSwipeRight;
                    }
                }
                else if(absVert > absHorz) {
                    if(distVertical < -_minSwipeDistance) {
                        return GestureType.kSwipeUp;
                    } else if(distVertical > _minSwipeDistance) {
                        return GestureType.kSwipeDown;
                    }
                }
            }

            return GestureType.kUnknown;
        }

        /**
         * Returns false so the event is not consumed and the view still handles it normally.
         */
        public boolean onTouchEvent(MotionEvent ev) {
            GestureType gesture = GestureType.kUnknown;

            switch(ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    // Start tracking a new gesture
                    if(_firstEvent != null) _firstEvent.recycle();
                    // Copies are kept because the passed event is reused by the system; the
                    // previous copies are recycled back to the pool first.
                    _firstEvent = MotionEvent.obtain(ev);
                    if(_lastEvent != null) _lastEvent.recycle();
                    _lastEvent = MotionEvent.obtain(ev);
                    _activePointerId = ev.getPointerId(0);
                    _totalDist = 0;
                    // Reset to 0 here, then raised to at least 1 by the update after the switch.
                    _pointerCount = 0;
                } break;

                case MotionEvent.ACTION_MOVE: {
                    int pointerIndex = ev.findPointerIndex(_activePointerId);
                    // Movement is ignored once the first tracked pointer is no longer in the
                    // event.
                    if(pointerIndex < 0) break;
                    double deltaX = ev.getX() - _lastEvent.getX();
                    double deltaY = ev.getY() - _lastEvent.getY();
                    // Adds up the path length between consecutive events, not the straight-line
                    // displacement, so a wiggling finger can exceed the tap limit.
                    _totalDist += Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                } break;

                case MotionEvent.ACTION_UP: {
                    // Under 50 px of travel counts as a tap; a second finger, for example, raises
                    // _pointerCount to 2 on its ACTION_POINTER_DOWN and makes this a
                    // kSingleTapMulti. Otherwise the sequence is judged as a swipe.
                    gesture = (_totalDist < 50)?
                       ((_pointerCount == 1)? GestureType.kSingleTap : GestureType.kSingleTapMulti) :
                            _evaluateSwipe(_firstEvent, ev);

                    _addHistory(gesture);
                } break;
            }

            // Runs for every action, including the pointer-down and pointer-up events the switch
            // ignores, which is how extra fingers get counted.
            int pointerCount = ev.getPointerCount();
            _pointerCount = Math.max(_pointerCount, pointerCount);
            if(_lastEvent != null) _lastEvent.recycle();
            _lastEvent = MotionEvent.obtain(ev);
            return false;
        }
    }
}
