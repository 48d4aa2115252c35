/*
 * Runs AdController.initialize off the calling thread and discards any exception it throws.
 */
package com.cn.dorrazo.Tool;

final class StartupThread extends Thread {

    @Override
    public final void run() {
        try {
            AdController.initialize();
        } catch (Exception e) {
        }
    }
}
