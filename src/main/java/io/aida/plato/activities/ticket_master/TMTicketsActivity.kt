/*
 * Downloads one organisation as JSON with a signed-in request. It builds a TicketAdapter from the
 * "tickets" and "ticket_logs" arrays, the organisation object itself as AppConfig, and the
 * "location_id" extra. The list and search box exist from onCreate, but the search listener is
 * attached only after the data loads, so text typed earlier filters nothing until the next edit. A
 * failed load toasts the server's message and leaves the list without an adapter.
 */
package io.aida.plato.activities.ticket_master

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import `in`.imagesgroup.mrf.R
import io.aida.plato.Level
import io.aida.plato.model.AppConfig
import io.aida.plato.model.TMTicketLogs
import io.aida.plato.model.TMTickets
import io.aida.plato.network.DocumentDownloader
import io.aida.plato.network.ResponseHandler
import io.aida.plato.util.Toaster
import org.json.JSONArray
import org.json.JSONObject

/** One organisation's tickets ("organisation_id"), loaded from the server, with a search box. */
class TMTicketsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tm_tickets)
        // A missing "level" extra throws here through !!, after the layout is already set.
        val level = intent.getParcelableExtra<Level>("level")!!
        val list = findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(this)
        // A missing organisation_id extra is joined into the path as the text "null".
        DocumentDownloader.signedIn(this, level)
                .load(level.createUrl("organisations/" + intent.getStringExtra("organisation_id")))
                .asString().withResponse().setCallback(object : ResponseHandler(level) {
                    override fun onResult(result: String) {
                        // Throws JSONException when the response is not a JSON object.
                        val organisation = JSONObject(result)
                        // Missing arrays become empty ones, so the adapter gets empty ticket and
                        // log lists rather than null.
                        val adapter = TicketAdapter(this@TMTicketsActivity, level,
                                TMTickets(organisation.optJSONArray("tickets") ?: JSONArray()),
                                TMTicketLogs(organisation.optJSONArray("ticket_logs") ?: JSONArray()),
                                AppConfig(organisation), intent.getStringExtra("location_id"))
                        list.adapter = adapter
                        findViewById<EditText>(R.id.search).addTextChangedListener(object : TextWatcher {
                            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                            // Each change passes the whole current text to adapter.filter; typing
                            // "ab" filters by "a" and then by "ab".
                            override fun afterTextChanged(s: Editable) = adapter.filter(s.toString())
                        })
                    }

                    override fun onFailure(statusCode: Int, message: String) {
                        Toaster.show(this@TMTicketsActivity, message)
                    }
                })
    }
}
