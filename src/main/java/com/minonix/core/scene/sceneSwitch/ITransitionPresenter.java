package com.minonix.core.scene.sceneSwitch;

/**
 * Plays transition animations. SceneSwitchController calls setTransition and then prepare, and
 * starts playback only after onTransitionPrepared.
 */
public interface ITransitionPresenter {
    /**
     * 设置用于监听动画运行状态改变的回调。
     *
     * @param listener
     */
    void setTransitionAnimationStateListener(PresentStateListener listener);

    /**
     * 设置要播放的转场动画的包信息
     *
     * @param fromScene
     * @param toScene
     */
    void setTransition(String fromScene, String toScene);

    /**
     * 播放准备工作,notify prepared
     */
    void prepare();

    /**
     * 准备工作完成后,开始播放动画。
     */
    void start();

    /**
     * 停止动画。
     */
    void stop();

    /**
     * 取消请求
     */
    void cancel();

    /**
     * Callbacks identify an animation only by its from and to names; the controller maps that pair
     * back to a sequence id.
     */
    interface PresentStateListener {
        /**
         * Presenter的准备工作已完成。
         *
         * @param presenter
         * @param from
         * @param to
         */
        void onTransitionPrepared(ITransitionPresenter presenter, String from, String to);

        /**
         * 动画播放开始
         *
         * @param presenter
         * @param from
         * @param to
         */
        void onTransitionBegin(ITransitionPresenter presenter, String from, String to);

        /**
         * 动画播放结束
         *
         * @param presenter
         * @param from
         * @param to
         */
        void onTransitionEnd(ITransitionPresenter presenter, String from, String to);

        /**
         * 动画被删除。
         */
        void onTransitionRemoved(ITransitionPresenter presenter, String from, String to);

        /**
         * 动画被取消。
         */
        void onTransitionCancelled(ITransitionPresenter presenter, String from, String to);
    }

}
