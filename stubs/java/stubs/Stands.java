/*
 * All the stand-ins together: the stub host on 127.0.0.1 with the SDK server stand-in and the
 * game's servers behind it. A run or test starts one, points the JVM's proxy at it, and stops it.
 */
package stubs;

import cn.uc.gamesdk.util.FileUtil;

import java.io.IOException;

public class Stands {

    public final Accounts accounts = new Accounts();
    public final SdkServer sdk = new SdkServer(accounts);
    public final StubHost host;
    /** The game server, login check and asset host (GameServers.register sets it). */
    public GameServers game;
    /** The log uploads received (LogServices.register sets it). */
    public LogServices log;

    public Stands() throws IOException {
        host = new StubHost(0);
        host.route("/cs/", sdk);
        SystemServices.register(this);
        LogServices.register(this);
        UcidServices.register(this);
        UpdateServices.register(this);
        PayServices.register(this);
        FriendVipServices.register(this);
        GameServers.register(this);
    }

    public Stands start() {
        host.start();
        host.useAsProxy();
        return this;
    }

    public void stop() {
        host.stop();
        game.stop();
        FileUtil.delete(UpdateServices.of(this).folder.getParent());
    }
}
