/*
 * Caches the connect feature's fetched document per feature id; ListRepository.load parses the
 * stored text as a JSON array into ConnectItems.
 */
package io.aida.plato.repository;

import android.content.Context;

import io.aida.plato.Level;
import io.aida.plato.model.ConnectItems;
import io.aida.plato.repository.base.ListRepository;
import io.aida.plato.util.json.JsonUtils;

public class ConnectRepository extends ListRepository<ConnectItems> {

    public ConnectRepository(Context context, String featureId, Level level) {
        super(context, level, "connect", featureId);
    }

    @Override
    public ConnectItems parse(String text) {
        return new ConnectItems(JsonUtils.parseArray(text));
    }
}
