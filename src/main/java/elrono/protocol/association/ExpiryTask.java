/*
 * Timer task whose run method calls back onExpired on the ArtimTimer that created it.
 */
package elrono.protocol.association;

import java.util.TimerTask;

class ExpiryTask extends TimerTask 
{
    final ArtimTimer timer;

    ExpiryTask(ArtimTimer timer) 
    {
        this.timer = timer;
    }

    @Override
    public void run() 
    {
        this.timer.onExpired();
    }
}
