/*
 * Menu entry for one layer, showing the layer name with its state and sending an enable or disable
 * event when actioned. activation picks the event from the state before the toggle, then flips the
 * local state, which refreshes the label and the spoken state word, and then sends the event to
 * the reader.
 */
package fr.rendatro.elipse.derireader.components;

import android.content.Context;

import fr.rendatro.elipse.cpv.deri.application.utils.Attribute;
import fr.rendatro.elipse.cpv.deri.application.utils.DeriEvent;
import fr.rendatro.elipse.derireader.controls.ObservableIODReader;

import java.util.HashMap;

public class LayerMenuOption extends MenuOption
{
    private final String name;
    private final String id;

    private Boolean activated;
    /**
     * State word returned by getTextToSayState; configureText keeps it in step with the label.
     */
    private String textToSayState;

    private final ObservableIODReader observableIODReader;

    public LayerMenuOption(Context context, String layerName, String layerId, Boolean layerActivated, ObservableIODReader observableIODReader)
    {
        super(context);

        this.name = layerName;
        this.id = layerId;
        this.activated = layerActivated;
        this.observableIODReader = observableIODReader;

        this.configureText();
    }

    private void configureText()
    {
        if(this.activated)
        {
            this.setText(this.name + " (activ\u00e9)");
            this.textToSayState = "activ\u00e9";
        }

        else
        {
            this.setText(this.name + " (d\u00e9sactiv\u00e9)");
            this.textToSayState = "d\u00e9sactiv\u00e9";
        }
    }

    /**
     * Overridden so the label and the spoken state change together with the flag.
     */
    @Override
    public void setActivated(boolean activated)
    {
        this.activated = activated;
        this.configureText();
    }

    public void activation()
    {
        HashMap<Attribute, Object> event = new HashMap<>();

        // The event type comes from the state before the toggle, so an active layer asks for
        // DISABLE_ELEMENT.
        if(this.activated)
            event.put(Attribute.EVENT_TYPE, DeriEvent.DISABLE_ELEMENT);

        else
            event.put(Attribute.EVENT_TYPE, DeriEvent.ENABLE_ELEMENT);

        event.put(Attribute.ID, this.id);

        // The local state flips before the event is sent, without waiting for any answer from the
        // reader.
        this.setActivated(!this.activated);
        this.observableIODReader.send(event);
    }

    @Override
    public boolean isActivated()
    {
        System.out.println("Is Activated evocated");
        return this.activated;
    }

    @Override
    public void actionPerform()
    {
        this.activation();
    }

    public String getLayerId()
    {
        return this.id;
    }

    public String getTextToSayState() { return this.textToSayState; }
}
