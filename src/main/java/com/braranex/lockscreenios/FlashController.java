package com.braranex.lockscreenios;

/**
 * What a theme view asks of the lock host: unlocking, following the finger, and the torch.
 */
public interface FlashController {
    void finishUnlock();

    void setSwipeUnlock(boolean unlock);

    void setDragOffset(float dy);

    boolean isTorchOn();

    boolean queryTorchOn();

    void turnOn();

    void turnOff();
}
