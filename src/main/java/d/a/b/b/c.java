package d.a.b.b;

import app.core.charset.TextEncoder;
import app.core.charset.TextEncoderProvider;
import app.core.charset.Utf8Encoder;
import java.util.Hashtable;

// Default provider; TextEncoder loads it by this class name.
public class c extends TextEncoderProvider
{
    private Hashtable encoders;

    public c()
    {
        Hashtable table = new Hashtable();
        this.encoders = table;
        table.put("utf-8", new Utf8Encoder());
    }

    @Override
    public final TextEncoder findEncoder(String charsetName)
    {
        return (TextEncoder)this.encoders.get(charsetName.toLowerCase());
    }
}
