/*
 * A message-sending task whose only extra step is to finish the logger activity once the
 * background send has returned.
 */
package com.zaltaza.dips;

final class ExitTask extends MessageSendTask {
    final ExitDialogListener listener;

    ExitTask(ExitDialogListener listener) {
        super(listener.logger);
        this.listener = listener;
    }

    @Override
    protected final void onPostExecute(Object result) {
        listener.logger.finish();
    }
}
