package dv.rollerschool.web;

/**
 * Callback interface for whoever hosts the feedback web view.
 */
public interface FeedbackWebViewDelegate {
    /**
     * Called once feedback finishes, with the answer the page submitted.
     */
    void feedbackCompleted(String answer);
}
