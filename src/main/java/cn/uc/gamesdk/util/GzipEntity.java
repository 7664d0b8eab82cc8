package cn.uc.gamesdk.util;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.GzipDecompressingEntity;

/**
 * A response body sent with Content-Encoding gzip, read back decompressed. httpclient's
 * GzipDecompressingEntity does the work.
 */
public class GzipEntity extends GzipDecompressingEntity {

    public GzipEntity(HttpEntity entity) {
        super(entity);
    }
}
