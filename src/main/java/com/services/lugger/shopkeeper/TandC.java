/*
 * Shows the shop's terms and conditions as fixed text on a single screen.
 */
package com.services.lugger.shopkeeper;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TandC extends AppCompatActivity {

     String tandcbody ;
     TextView tcb;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tand_c);
        try {

            // The points are joined into one string with each line starting with a space; every
            // point except the fourth ends in a newline, so point 5 runs on in the same line as
            // point 4.
            tandcbody = " 1. Services to your customers are provided based on the location they selected.\n" +
                    " 2. Orders of Self Pick up on exceeding more than one week will be cancelled automatically\n" +
                    " 3. Return Policy is to be accepted if there is a defection in product\n" +
                    " 4. Delivery of the product is at your risk and to be delivered with in the limited time " +
                    "5. Delivery Charge is Charged separately from the Order Amount\n" +
                    " 6. All the Details are to be specified clearing while creating account.\n" +
                    " 7. Your selected photo is public and can be viewed by any one.\n" +
                    " 8. Shop status is to be updated regularly for providing the best services.\n" +
                    " 9. Yearly Charges are to be paid else account will be deleted and your shop is not shown to customers.\n ";

            // tcb is the TextView with id tcb in activity_tand_c, and it displays the whole text
            // at once.
            tcb = findViewById(R.id.tcb);
            tcb.setText(tandcbody);
        }
        catch (Exception e){

        }
    }
}
