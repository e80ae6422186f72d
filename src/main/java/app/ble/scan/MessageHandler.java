/*
 * Reads device registers over BLE in chunks for several list screens and routes dialog button
 * events, all from one Handler whose kind field picks the screen logic. For each screen, a what 2
 * message clears the shown values, resets the progress bar on the object returned by the
 * fragment's i() (cast to MainActivity), and sends the first request. A what 1 message carries a
 * BatteryPacket; its reply is stored into the screen's adapter, and then the next chunk is
 * requested until the last address is passed, when the screen's toast is shown. Every request
 * passes MainActivity.pendingCount as its first argument. While that is 0, a command-4 request
 * goes out first, and its reply fills pendingCount and starts the read. Each frame is built by
 * ByteValueDecoder.buildRequest, passed through encode, and posted on the EventBus, so one reply
 * always triggers the next request.
 */
package app.ble.scan;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.brisara.ydebms001.MainActivity;
import com.brisara.ydebms001.R;
import com.brisara.ydebms001.StatCardView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import protocol.BatteryPacket;
import protocol.ByteValueDecoder;
import protocol.Frame;
import util.ListUtil;
import com.google.android.material.snackbar.Snackbar;

/**
 * It is built without an explicit Looper, so it binds to the Looper of the thread that constructs
 * it. Every adapter, progress bar, toast and view change below runs on that thread.
 */
public final class MessageHandler extends Handler {
   /**
    * Selects the branch in handleMessage. Kinds 0, 1 and 9 are handled inline, while 2 to 8 and 10
    * go to the private helpers. Any other value, including the 11 set by the no-argument
    * constructor, treats messages as dialog events. It is final, so one instance serves one screen
    * type for its whole life.
    */
   public final int kind;
   /**
    * Each branch casts this to its own fragment type, so it must match kind or the first message
    * throws ClassCastException. In the dialog branch it must instead be a WeakReference whose
    * referent is handed to the click listener.
    */
   public Object owner;

   /**
    * Leaves owner null, so it must be assigned before a -1, -2 or -3 message arrives, because the
    * dialog branch dereferences it.
    */
   public MessageHandler() {
      this.kind = 11;
   }

   /**
    * Reads SettingItem2.selectedIndex for a SettingsFragment in chunks, from the first item's code
    * to the last item's code. Each returned value goes to the item at request address plus
    * position minus the first code. Example with codes 100 to 115: the first request asks for 5
    * values from 100 and the reply moves nextAddress to 105. The next request asks for 7 from 105,
    * then 4 from 112, and the reply ending at 116 passes 115 and shows the toast.
    */
   private void handleSettingsMessage(Message message) {
      int what = message.what;
      SettingsFragment fragment = (SettingsFragment)this.owner;
      // what 1 carries a reply and what 2 starts a fresh read. Any other what value only reaches
      // the super call at the end.
      if(what != 1) {
         if(what == 2) {
            // The completion toast from a previous run is cancelled before the new read. The same
            // toast is shown again only when the last code is passed.
            Toast toast = fragment.toast;
            if(toast != null) {
               toast.cancel();
            }

            ItemAdapter adapter = fragment.adapter;
            // Every selection goes back to 0 before the first request, so items that no reply
            // covers show 0 rather than values from an earlier run.
            for(int index = 0; index < adapter.items.size(); ++index) {
               ((SettingItem2)adapter.items.get(index)).selectedIndex = 0;
            }

            // The bar's max is the item count because the progress set below is nextAddress minus
            // the first code, which is the number of consecutive codes read so far.
            adapter.notifyDataSetChanged();
            ((MainActivity)fragment.i()).progressBar.setMax(fragment.adapter.items.size());
            ((MainActivity)fragment.i()).progressBar.setProgress(0);
            // A pendingCount of 0 means no command-4 reply has been stored yet. In that case a
            // command-4 request (first argument 255, address 0, count 1) is sent instead of the
            // read. The command == 4 branch below then stores the value and sends the read itself.
            if(((MainActivity)fragment.i()).pendingCount == 0) {
               byte[] data = ByteValueDecoder.buildRequest(255, 4, 0, 1);
               EventBus.getDefault().post(ByteValueDecoder.encode(data));
            } else {
               // The opening chunk always asks for 5 values from the first code. Later chunks ask
               // for up to 7 and are computed from the reply.
               byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, fragment.adapter.getFirstSetting().code, 5);
               EventBus.getDefault().post(ByteValueDecoder.encode(data));
            }
         }
      } else {
         // message.obj must be a BatteryPacket pairing the sent request with its decoded response.
         // A packet whose response is null is ignored, and nothing further is sent.
         BatteryPacket packet = (BatteryPacket)message.obj;
         Frame response = packet.response;
         if(response != null) {
            int command = response.command;
            // This is the reply to the command-4 request. Its first value becomes pendingCount,
            // progress restarts at 0, and the same opening 5-value read as the what 2 branch is
            // sent.
            if(command == 4) {
               ((MainActivity)fragment.i()).pendingCount = (Integer)packet.response.values.get(0);
               ((MainActivity)fragment.i()).progressBar.setProgress(0);
               byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, fragment.adapter.getFirstSetting().code, 5);
               EventBus.getDefault().post(ByteValueDecoder.encode(data));
            } else if(command == 3) {
               Frame request = packet.request;
               ItemAdapter adapter = fragment.adapter;
               // offset assumes items sit at consecutive codes starting with the first item's
               // code. For example, a request at 105 with first code 100 writes the reply's values
               // into indices 5, 6 and onward.
               int offset = request.address - adapter.getFirstSetting().code;
               int size = response.values.size();
               for(int i = 0; i < size; ++i) {
                  int index = i + offset;
                  int value = (Integer)response.values.get(i);
                  ArrayList items = adapter.items;
                  // Indices past the end of the list are skipped, so a reply longer than the
                  // remaining items does not throw.
                  if(items.size() > index) {
                     ((SettingItem2)items.get(index)).selectedIndex = value;
                     adapter.notifyDataSetChanged();
                  }
               }

               // This is the address just after the last value returned; a request at 105 answered
               // with 7 values gives 112. It drives both the progress and the next request, so a
               // reply shorter than asked makes the next chunk start where that reply stopped.
               int nextAddress = packet.response.values.size() + packet.request.address;
               ((MainActivity)fragment.i()).progressBar.setProgress(nextAddress - fragment.adapter.getFirstSetting().code);
               ArrayList items = fragment.adapter.items;
               // The read ends only once nextAddress is beyond the last item's code. Then the
               // toast is shown and no further request goes out.
               if(nextAddress > (items.size() > 0 ? (SettingItem2)ListUtil.getFromEnd(items, 1) : null).code) {
                  Toast toast = fragment.toast;
                  if(toast != null) {
                     toast.show();
                  }
               } else {
                  ArrayList lastItems = fragment.adapter.items;
                  // Counts the codes still unread, including the last one, and caps the count at 7
                  // per request. With last code 115 and nextAddress 112, remaining is 4, so the
                  // final request asks for 4.
                  int remaining = (lastItems.size() > 0 ? (SettingItem2)ListUtil.getFromEnd(lastItems, 1) : null).code - nextAddress + 1;
                  int count = remaining >= 7 ? 7 : remaining;
                  byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, nextAddress, count);
                  EventBus.getDefault().post(ByteValueDecoder.encode(data));
               }
            } else if(command == 6) {
               ItemAdapter adapter = fragment.adapter;
               // The index comes from the response's own address, not the request's, minus the
               // first code; an address of 103 with first code 100 updates item 3.
               int index = response.address - adapter.getFirstSetting().code;
               int value = (Integer)response.values.get(0);
               ArrayList items = adapter.items;
               if(items.size() > index) {
                  ((SettingItem2)items.get(index)).selectedIndex = value;
                  adapter.notifyDataSetChanged();
               }

               Snackbar.make(fragment.rootView, fragment.n(R.string.notice_write_ok), Snackbar.LENGTH_SHORT).show();
            }
         }
      }

      // Handler's base handleMessage does nothing, so this call adds no behaviour. It runs for
      // every what value, including ones this method ignores.
      super.handleMessage(message);
   }

   /**
    * Reads CellData for a CellFragment in three phases, tracked by fragment.counter. Phase 0 reads
    * four words from address 12 and spreads their bits into each item's sign. Phase 1 reads value
    * from getFirst().startAddress up to getSecond().startAddress. Phase 2 reads
    * rawValue from getFirst().endAddress up to getSecond().endAddress. The counter
    * moves on only when a phase's last reply arrives, so each reply is interpreted by the phase
    * that was current when it came in.
    */
   private void handleCellMessage(Message message) {
      int what = message.what;
      CellFragment fragment = (CellFragment)this.owner;
      if(what != 1) {
         if(what == 2) {
            Toast toast = fragment.toast;
            if(toast != null) {
               toast.cancel();
            }

            CellAdapter adapter = fragment.adapter;
            // Value, sign and rawValue are all cleared. sign goes to -1 rather than 0, so an item
            // the bit phase never reaches stays distinguishable from a 0 bit.
            for(int index = 0; index < adapter.items.size(); ++index) {
               ((CellData)adapter.items.get(index)).value = 0;
               ((CellData)adapter.items.get(index)).sign = -1;
               ((CellData)adapter.items.get(index)).rawValue = 0;
            }

            // Both markers return to -1 and are set again only when phase 1 completes and finds a
            // positive value below the maximum.
            adapter.highValue = -1;
            adapter.lowValue = -1;
            // The bar's max is twice the item count plus one: one step for the bit phase, plus one
            // step per item for each of the two value phases.
            adapter.notifyDataSetChanged();
            ((MainActivity)fragment.i()).progressBar.setMax(fragment.adapter.items.size() * 2 + 1);
            ((MainActivity)fragment.i()).progressBar.setProgress(0);
            if(((MainActivity)fragment.i()).pendingCount == 0) {
               byte[] data = ByteValueDecoder.buildRequest(255, 4, 0, 1);
               EventBus.getDefault().post(ByteValueDecoder.encode(data));
            } else {
               // counter must be 0 before the first request, because the reply to address 12
               // counts as the bit phase only while counter is 0.
               fragment.counter = 0;
               // Phase 0 always asks for 4 values from address 12, which gives room for 64 one-bit
               // flags.
               byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, 12, 4);
               EventBus.getDefault().post(ByteValueDecoder.encode(data));
            }
         }
      } else {
         BatteryPacket packet = (BatteryPacket)message.obj;
         Frame response = packet.response;
         if(response != null) {
            int command = response.command;
            // The command-4 reply stores pendingCount, resets counter to 0 and starts the bit
            // phase with the same request as the what 2 branch.
            if(command == 4) {
               ((MainActivity)fragment.i()).pendingCount = (Integer)packet.response.values.get(0);
               ((MainActivity)fragment.i()).progressBar.setProgress(0);
               fragment.counter = 0;
               byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, 12, 4);
               EventBus.getDefault().post(ByteValueDecoder.encode(data));
            } else if(command == 3) {
               Frame request = packet.request;
               // step chooses where this reply's values are stored, and phase, read again further
               // down, chooses the next request. Nothing in between changes counter, so both see
               // the same value.
               int step = fragment.counter;
               CellAdapter adapter = fragment.adapter;
               if(step == 0) {
                  int size = response.values.size();
                  // Only a reply of exactly four values is decoded. Any other size leaves the
                  // signs as they were, but it still goes through the phase 0 step below.
                  if(size == 4) {
                     // four 16-bit words, one bit per item
                     int index = 0;
                     for(int word = 0; word < size; ++word) {
                        for(int bit = 0; bit <= 15; ++bit) {
                           // Bit b of word w becomes the sign of item w*16+b, lowest bit first.
                           // For example, word 0 equal to 5 gives items 0 and 2 a sign of 1 and
                           // item 1 a sign of 0.
                           int sign = ((Integer)response.values.get(word)).intValue() >> bit & 1;
                           ArrayList items = adapter.items;
                           // Bits beyond the item count are dropped, but index still advances, so
                           // every word keeps its fixed position of 16 items.
                           if(items.size() > index) {
                              ((CellData)items.get(index)).sign = sign;
                              adapter.notifyDataSetChanged();
                           }

                           ++index;
                        }
                     }
                  }
               } else if(step == 1) {
                  // Values are indexed from the first setting's startAddress, so the item at index
                  // k holds the value read from startAddress + k.
                  int offset = request.address - adapter.getFirst().startAddress;
                  int size = response.values.size();
                  for(int i = 0; i < size; ++i) {
                     int index = i + offset;
                     int value = (Integer)response.values.get(i);
                     ArrayList items = adapter.items;
                     if(items.size() > index) {
                        ((CellData)items.get(index)).value = value;
                        adapter.notifyDataSetChanged();
                     }
                  }
               } else if(step == 2) {
                  // Phase 2 indexes from the first setting's endAddress instead and fills rawValue
                  // of the same items. A request at endAddress + 7 fills indices 7 and onward.
                  int offset = request.address - adapter.getFirst().endAddress;
                  int size = response.values.size();
                  for(int i = 0; i < size; ++i) {
                     int index = i + offset;
                     ArrayList values = response.values;
                     int value = (Integer)values.get(i);
                     ArrayList items = adapter.items;
                     if(items.size() > index) {
                        ((CellData)items.get(index)).rawValue = value;
                        adapter.notifyDataSetChanged();
                     }

                     // Logs each phase 2 index with its value at error level under the tag
                     // "[abc]", including indices that fell outside the list.
                     Log.e("[abc]", "n=" + index + "value:" + values.get(i));
                  }
               }

               int phase = fragment.counter;
               if(phase == 0) {
                  Frame sent = packet.request;
                  // Phase 0 moves on only when the reply answers the address-12 request. Any other
                  // reply in this phase sends nothing, so the sequence rests until the next what 2
                  // message.
                  if(sent != null && sent.address == 12) {
                     fragment.counter = phase + 1;
                     ((MainActivity)fragment.i()).progressBar.setProgress(1);
                     // Progress 1 marks the finished bit phase. The value phase opens with a
                     // 7-value request from the first setting's startAddress.
                     byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, fragment.adapter.getFirst().startAddress, 7);
                     EventBus.getDefault().post(ByteValueDecoder.encode(data));
                  }
               } else if(phase == 1) {
                  // nextAddress follows the last value returned, and progress adds 1 for the bit
                  // phase. For example, startAddress 200 and a reply for 200 with 7 values give
                  // nextAddress 207 and progress 8.
                  int nextAddress = packet.response.values.size() + packet.request.address;
                  ((MainActivity)fragment.i()).progressBar.setProgress(nextAddress - fragment.adapter.getFirst().startAddress + 1);
                  // The second setting's startAddress acts as the last value address. Phase 1 ends
                  // once nextAddress passes it.
                  if(nextAddress > fragment.adapter.getSecond().startAddress) {
                     ++fragment.counter;
                     CellAdapter cellAdapter = fragment.adapter;
                     ArrayList items = cellAdapter.items;
                     // The high and low markers are computed only when there are more than two
                     // items. With two or fewer, they keep the -1 set at the start.
                     if(items.size() > 2) {
                        ArrayList<Integer> list = new ArrayList<>();
                        for(int i = 0; i < items.size(); ++i) {
                           list.add(Integer.valueOf(((CellData)items.get(i)).value));
                        }

                        // Sorting ascending puts the maximum last. For example, values 0, 3310,
                        // 3290 and 3300 sort to 0, 3290, 3300, 3310, which gives high 3310 and low
                        // 3290. If every positive value equals the maximum, the loop finds nothing
                        // and both markers stay unchanged.
                        Collections.sort(list);
                        int highest = list.get(list.size() - 1);
                        // smallest positive value below the highest one
                        for(int i = 0; i < items.size(); ++i) {
                           if(list.get(i).intValue() > 0 && list.get(i).intValue() < highest) {
                              // highValue is written only together with lowValue, so the two
                              // markers are either both set by this pass or both left as they
                              // were.
                              cellAdapter.highValue = highest;
                              cellAdapter.lowValue = list.get(i);
                              break;
                           }
                        }

                        cellAdapter.notifyDataSetChanged();
                     }

                     // Phase 2 opens with a 7-value request from the first setting's endAddress.
                     // counter is already 2, so its reply lands in the rawValue branch above.
                     byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, fragment.adapter.getFirst().endAddress, 7);
                     EventBus.getDefault().post(ByteValueDecoder.encode(data));
                  } else {
                     // Counts the addresses left up to and including the second setting's
                     // startAddress, capped at 7. For example, a last address of 215 with
                     // nextAddress 214 gives a final request for 2.
                     int remaining = fragment.adapter.getSecond().startAddress - nextAddress + 1;
                     int count = remaining < 7 ? remaining : 7;
                     byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, nextAddress, count);
                     EventBus.getDefault().post(ByteValueDecoder.encode(data));
                  }
               } else if(phase == 2) {
                  // In phase 2, progress continues after the bit step and all of phase 1. With 16
                  // items, endAddress 300 and nextAddress 307, it becomes 16 + 7 + 1 = 24.
                  int nextAddress = packet.response.values.size() + packet.request.address;
                  ProgressBar progressBar = ((MainActivity)fragment.i()).progressBar;
                  int done = nextAddress - fragment.adapter.getFirst().endAddress;
                  progressBar.setProgress(fragment.adapter.items.size() + done + 1);
                  // Phase 2 ends after the second setting's endAddress. counter becomes 3, which
                  // matches no phase, so a late reply stores nothing and sends nothing.
                  if(nextAddress > fragment.adapter.getSecond().endAddress) {
                     ++fragment.counter;
                     Toast toast = fragment.toast;
                     if(toast != null) {
                        toast.show();
                     }
                  } else {
                     // The same remaining-count rule as phase 1, measured against the second
                     // setting's endAddress and capped at 7.
                     int remaining = fragment.adapter.getSecond().endAddress - nextAddress + 1;
                     int count = remaining < 7 ? remaining : 7;
                     byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, nextAddress, count);
                     EventBus.getDefault().post(ByteValueDecoder.encode(data));
                  }
               }
            } else if(command == 6) {
               CellAdapter adapter = fragment.adapter;
               // A command-6 reply updates rawValue, indexed from the first setting's endAddress
               // like phase 2, and then shows the fixed snackbar on the fragment's view.
               int index = response.address - adapter.getFirst().endAddress;
               int value = (Integer)response.values.get(0);
               ArrayList items = adapter.items;
               if(items.size() > index) {
                  ((CellData)items.get(index)).rawValue = value;
                  adapter.notifyDataSetChanged();
               }

               Snackbar.make(fragment.mRootView, fragment.n(R.string.notice_write_ok), Snackbar.LENGTH_SHORT).show();
            }
         }
      }

      // Reached for every message, after any request has been sent. The base Handler method adds
      // no behaviour.
      super.handleMessage(message);
   }

   /**
    * Reads two values per ByteParam for a ProtectParamFragment in two phases kept in
    * fragment.counter. Phase 0 fills firstValue from getFirstMeter().firstAddress through
    * getSecondMeter().firstAddress. Phase 1 fills secondValue from getFirstMeter().secondAddress
    * through getSecondMeter().secondAddress. Phase 0 asks for at most 5 values per request, while
    * phase 1 opens with 5 and then asks for up to 7.
    */
   private void handleProtectParamMessage(Message message) {
      int what = message.what;
      ProtectParamFragment fragment = (ProtectParamFragment)this.owner;
      if(what != 1) {
         if(what == 2) {
            Toast toast = fragment.toast;
            if(toast != null) {
               toast.cancel();
            }

            ItemAdapter adapter = fragment.adapter;
            for(int index = 0; index < adapter.items.size(); ++index) {
               ((ByteParam)adapter.items.get(index)).firstValue = 0;
               ((ByteParam)adapter.items.get(index)).secondValue = 0;
            }

            // The bar's max is twice the item count: phase 0 advances it up to the item count, and
            // phase 1 continues from there.
            adapter.notifyDataSetChanged();
            ((MainActivity)fragment.i()).progressBar.setMax(fragment.adapter.items.size() * 2);
            ((MainActivity)fragment.i()).progressBar.setProgress(0);
            if(((MainActivity)fragment.i()).pendingCount == 0) {
               byte[] data = ByteValueDecoder.buildRequest(255, 4, 0, 1);
               EventBus.getDefault().post(ByteValueDecoder.encode(data));
            } else {
               // counter must be 0 so the first reply fills firstValue. Otherwise a reply from the
               // first block would be written as secondValue.
               fragment.counter = 0;
               byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, fragment.adapter.getFirstMeter().firstAddress, 5);
               EventBus.getDefault().post(ByteValueDecoder.encode(data));
            }
         }
      } else {
         BatteryPacket packet = (BatteryPacket)message.obj;
         Frame response = packet.response;
         if(response != null) {
            int command = response.command;
            // The command-4 reply stores pendingCount, resets counter and opens phase 0 with the
            // same 5-value request as the what 2 branch.
            if(command == 4) {
               ((MainActivity)fragment.i()).pendingCount = (Integer)packet.response.values.get(0);
               ((MainActivity)fragment.i()).progressBar.setProgress(0);
               fragment.counter = 0;
               byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, fragment.adapter.getFirstMeter().firstAddress, 5);
               EventBus.getDefault().post(ByteValueDecoder.encode(data));
            } else if(command == 3) {
               Frame request = packet.request;
               int step = fragment.counter;
               ItemAdapter adapter = fragment.adapter;
               if(step == 0) {
                  // Items must sit at consecutive first addresses. A request at firstAddress + 5
                  // fills firstValue of items 5 and onward.
                  int offset = request.address - adapter.getFirstMeter().firstAddress;
                  int size = response.values.size();
                  for(int i = 0; i < size; ++i) {
                     int index = i + offset;
                     int value = (Integer)response.values.get(i);
                     ArrayList items = adapter.items;
                     if(items.size() > index) {
                        ((ByteParam)items.get(index)).firstValue = value;
                        adapter.notifyDataSetChanged();
                     }
                  }
               } else if(step == 1) {
                  // Phase 1 offsets from the first item's secondAddress, so the second block must
                  // also be consecutive in item order.
                  int offset = request.address - adapter.getFirstMeter().secondAddress;
                  int size = response.values.size();
                  for(int i = 0; i < size; ++i) {
                     int index = i + offset;
                     int value = (Integer)response.values.get(i);
                     ArrayList items = adapter.items;
                     if(items.size() > index) {
                        ((ByteParam)items.get(index)).secondValue = value;
                        adapter.notifyDataSetChanged();
                     }
                  }
               }

               int phase = fragment.counter;
               if(phase == 0) {
                  // Phase 0 progress is the number of first addresses covered. For example,
                  // firstAddress 30 and a reply for 35 with 5 values give progress 10.
                  int nextAddress = packet.response.values.size() + packet.request.address;
                  ((MainActivity)fragment.i()).progressBar.setProgress(nextAddress - fragment.adapter.getFirstMeter().firstAddress);
                  // Phase 0 ends once nextAddress passes the last item's firstAddress. The phase 1
                  // request is then sent at once from the first secondAddress.
                  if(nextAddress > fragment.adapter.getSecondMeter().firstAddress) {
                     ++fragment.counter;
                     byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, fragment.adapter.getFirstMeter().secondAddress, 5);
                     EventBus.getDefault().post(ByteValueDecoder.encode(data));
                  } else {
                     // Counts the first addresses still unread, capped at 5. With a last
                     // firstAddress of 40 and nextAddress 38, remaining is 3, so the request asks
                     // for 3.
                     int remaining = fragment.adapter.getSecondMeter().firstAddress - nextAddress + 1;
                     int count = remaining < 5 ? remaining : 5;
                     byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, nextAddress, count);
                     EventBus.getDefault().post(ByteValueDecoder.encode(data));
                  }
               } else if(phase == 1) {
                  int nextAddress = packet.response.values.size() + packet.request.address;
                  ProgressBar progressBar = ((MainActivity)fragment.i()).progressBar;
                  // Phase 1 progress starts after the item count. With 10 items, secondAddress 60
                  // and nextAddress 65, progress is 15.
                  int done = nextAddress - fragment.adapter.getFirstMeter().secondAddress;
                  progressBar.setProgress(fragment.adapter.items.size() + done);
                  // Passing the last secondAddress sets counter to 2, which matches no phase, and
                  // shows the completion toast.
                  if(nextAddress > fragment.adapter.getSecondMeter().secondAddress) {
                     ++fragment.counter;
                     Toast toast = fragment.toast;
                     if(toast != null) {
                        toast.show();
                     }
                  } else {
                     int remaining = fragment.adapter.getSecondMeter().secondAddress - nextAddress + 1;
                     // Phase 1 continuation chunks are capped at 7, unlike phase 0's 5.
                     int count = remaining >= 7 ? 7 : remaining;
                     byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, nextAddress, count);
                     EventBus.getDefault().post(ByteValueDecoder.encode(data));
                  }
               }
            } else if(command == 6) {
               ItemAdapter adapter = fragment.adapter;
               // A command-6 reply touches only secondValue, indexed from the first item's
               // secondAddress, and then shows the fixed snackbar.
               int index = response.address - adapter.getFirstMeter().secondAddress;
               int value = (Integer)response.values.get(0);
               ArrayList items = adapter.items;
               if(items.size() > index) {
                  ((ByteParam)items.get(index)).secondValue = value;
                  adapter.notifyDataSetChanged();
               }

               Snackbar.make(fragment.view, fragment.n(R.string.notice_write_ok), Snackbar.LENGTH_SHORT).show();
            }
         }
      }

      super.handleMessage(message);
   }

   /**
    * Reads ParamItem.value for a ParamListFragment with the same chunk loop as the SettingItem2
    * reader, keyed by each item's id. The first request asks for 5 values from the first item's id
    * and each later one for up to 7. Items must sit at consecutive ids from first to last for the
    * index arithmetic to line up with the list.
    */
   private void handleParamListMessage(Message message) {
      int what = message.what;
      ParamListFragment fragment = (ParamListFragment)this.owner;
      if(what != 1) {
         if(what == 2) {
            Toast toast = fragment.toast;
            if(toast != null) {
               toast.cancel();
            }

            ItemAdapter adapter = fragment.adapter;
            // Values are zeroed up front, so items a run never reaches show 0 instead of stale
            // data.
            for(int index = 0; index < adapter.items.size(); ++index) {
               ((ParamItem)adapter.items.get(index)).value = 0;
            }

            adapter.notifyDataSetChanged();
            ((MainActivity)fragment.i()).progressBar.setMax(fragment.adapter.items.size());
            ((MainActivity)fragment.i()).progressBar.setProgress(0);
            // Until a command-4 reply has supplied pendingCount, the read cannot start. The
            // 255/4/0/1 request is sent instead, and its reply sends the read.
            if(((MainActivity)fragment.i()).pendingCount == 0) {
               byte[] data = ByteValueDecoder.buildRequest(255, 4, 0, 1);
               EventBus.getDefault().post(ByteValueDecoder.encode(data));
            } else {
               byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, fragment.adapter.getFirstLevel().id, 5);
               EventBus.getDefault().post(ByteValueDecoder.encode(data));
            }
         }
      } else {
         BatteryPacket packet = (BatteryPacket)message.obj;
         Frame response = packet.response;
         if(response != null) {
            int command = response.command;
            if(command == 4) {
               ((MainActivity)fragment.i()).pendingCount = (Integer)packet.response.values.get(0);
               ((MainActivity)fragment.i()).progressBar.setProgress(0);
               // After pendingCount is stored, the read starts from the first item's id with 5
               // values, the same request the what 2 branch uses.
               byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, fragment.adapter.getFirstLevel().id, 5);
               EventBus.getDefault().post(ByteValueDecoder.encode(data));
            } else if(command == 3) {
               Frame request = packet.request;
               ItemAdapter adapter = fragment.adapter;
               // offset turns the request's start address into a list position. With first id 50
               // and a request at 57, the reply fills items 7 and up.
               int offset = request.address - adapter.getFirstLevel().id;
               int size = response.values.size();
               for(int i = 0; i < size; ++i) {
                  int index = i + offset;
                  int value = (Integer)response.values.get(i);
                  ArrayList items = adapter.items;
                  if(items.size() > index) {
                     ((ParamItem)items.get(index)).value = value;
                     adapter.notifyDataSetChanged();
                  }
               }

               // nextAddress minus the first id equals the number of items covered so far. That is
               // why the bar's max was set to the item count.
               int nextAddress = packet.response.values.size() + packet.request.address;
               ((MainActivity)fragment.i()).progressBar.setProgress(nextAddress - fragment.adapter.getFirstLevel().id);
               ArrayList items = fragment.adapter.items;
               // Finishing depends on the last item's id. Only a reply that reaches past it shows
               // the toast, and no request follows.
               if(nextAddress > (items.size() > 0 ? (ParamItem)ListUtil.getFromEnd(items, 1) : null).id) {
                  Toast toast = fragment.toast;
                  if(toast != null) {
                     toast.show();
                  }
               } else {
                  ArrayList lastItems = fragment.adapter.items;
                  // With last id 63 and nextAddress 57, 7 addresses remain, which is exactly the
                  // cap; at nextAddress 60, 4 remain.
                  int remaining = (lastItems.size() > 0 ? (ParamItem)ListUtil.getFromEnd(lastItems, 1) : null).id - nextAddress + 1;
                  int count = remaining >= 7 ? 7 : remaining;
                  byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, nextAddress, count);
                  EventBus.getDefault().post(ByteValueDecoder.encode(data));
               }
            } else if(command == 6) {
               ItemAdapter adapter = fragment.adapter;
               // A command-6 reply updates one value at the response address minus the first id,
               // then shows the fixed snackbar on rootView.
               int index = response.address - adapter.getFirstLevel().id;
               int value = (Integer)response.values.get(0);
               ArrayList items = adapter.items;
               if(items.size() > index) {
                  ((ParamItem)items.get(index)).value = value;
                  adapter.notifyDataSetChanged();
               }

               Snackbar.make(fragment.rootView, fragment.n(R.string.notice_write_ok), Snackbar.LENGTH_SHORT).show();
            }
         }
      }

      super.handleMessage(message);
   }

   /**
    * Reads SettingItem3.value for a MiscParamFragment with the same chunk loop: 5 values first,
    * then up to 7. Each value is placed by its address minus the first item's id, and the read
    * stops once the last item's id is passed.
    */
   private void handleMiscParamMessage(Message message) {
      int what = message.what;
      MiscParamFragment fragment = (MiscParamFragment)this.owner;
      if(what != 1) {
         if(what == 2) {
            Toast toast = fragment.toast;
            if(toast != null) {
               toast.cancel();
            }

            ItemAdapter adapter = fragment.adapter;
            // All values are reset before the first request, so the list shows 0 until each
            // chunk's reply arrives.
            for(int index = 0; index < adapter.items.size(); ++index) {
               ((SettingItem3)adapter.items.get(index)).value = 0;
            }

            adapter.notifyDataSetChanged();
            ((MainActivity)fragment.i()).progressBar.setMax(fragment.adapter.items.size());
            ((MainActivity)fragment.i()).progressBar.setProgress(0);
            // This screen also waits for pendingCount. When it is 0, only the command-4 request
            // goes out, and the command == 4 branch continues the read.
            if(((MainActivity)fragment.i()).pendingCount == 0) {
               byte[] data = ByteValueDecoder.buildRequest(255, 4, 0, 1);
               EventBus.getDefault().post(ByteValueDecoder.encode(data));
            } else {
               byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, fragment.adapter.getFirstChoice().id, 5);
               EventBus.getDefault().post(ByteValueDecoder.encode(data));
            }
         }
      } else {
         BatteryPacket packet = (BatteryPacket)message.obj;
         Frame response = packet.response;
         if(response != null) {
            int command = response.command;
            // The command-4 reply's first value is stored on MainActivity, so every screen's later
            // requests reuse it without asking again.
            if(command == 4) {
               ((MainActivity)fragment.i()).pendingCount = (Integer)packet.response.values.get(0);
               ((MainActivity)fragment.i()).progressBar.setProgress(0);
               byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, fragment.adapter.getFirstChoice().id, 5);
               EventBus.getDefault().post(ByteValueDecoder.encode(data));
            } else if(command == 3) {
               Frame request = packet.request;
               ItemAdapter adapter = fragment.adapter;
               // Each returned value lands at request address + i - first id. For example, first
               // id 10 and a request at 15 with 7 values fill indices 5 to 11.
               int offset = request.address - adapter.getFirstChoice().id;
               int size = response.values.size();
               for(int i = 0; i < size; ++i) {
                  int index = i + offset;
                  int value = (Integer)response.values.get(i);
                  ArrayList items = adapter.items;
                  if(items.size() > index) {
                     ((SettingItem3)items.get(index)).value = value;
                     adapter.notifyDataSetChanged();
                  }
               }

               // A reply returning fewer values than asked moves nextAddress by the number
               // actually received, so no address is skipped.
               int nextAddress = packet.response.values.size() + packet.request.address;
               ((MainActivity)fragment.i()).progressBar.setProgress(nextAddress - fragment.adapter.getFirstChoice().id);
               ArrayList items = fragment.adapter.items;
               // The toast is the only completion signal, shown once nextAddress passes the last
               // item's id.
               if(nextAddress > (items.size() > 0 ? (SettingItem3)ListUtil.getFromEnd(items, 1) : null).id) {
                  Toast toast = fragment.toast;
                  if(toast != null) {
                     toast.show();
                  }
               } else {
                  ArrayList lastItems = fragment.adapter.items;
                  // remaining includes the last id itself, hence the +1. With last id 24 and
                  // nextAddress 19, 6 remain, and 6 are asked for.
                  int remaining = (lastItems.size() > 0 ? (SettingItem3)ListUtil.getFromEnd(lastItems, 1) : null).id - nextAddress + 1;
                  int count = remaining >= 7 ? 7 : remaining;
                  byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, nextAddress, count);
                  EventBus.getDefault().post(ByteValueDecoder.encode(data));
               }
            } else if(command == 6) {
               ItemAdapter adapter = fragment.adapter;
               // The command-6 reply is indexed by the response address minus the first item's id.
               int index = response.address - adapter.getFirstChoice().id;
               int value = (Integer)response.values.get(0);
               ArrayList items = adapter.items;
               if(items.size() > index) {
                  ((SettingItem3)items.get(index)).value = value;
                  adapter.notifyDataSetChanged();
               }

               Snackbar.make(fragment.view, fragment.n(R.string.notice_write_ok), Snackbar.LENGTH_SHORT).show();
            }
         }
      }

      super.handleMessage(message);
   }

   /**
    * Reads SettingItem.value for an OptionListFragment one item at a time, matching each reply to
    * an item by id rather than by position, so ids need not be consecutive. The progress bar
    * doubles as the cursor: each reply adds 1, and the item after the current progress is
    * requested next.
    */
   private void handleOptionListMessage(Message message) {
      int what = message.what;
      OptionListFragment fragment = (OptionListFragment)this.owner;
      if(what != 1) {
         if(what == 2) {
            Toast toast = fragment.toast;
            if(toast != null) {
               toast.cancel();
            }

            ItemAdapter adapter = fragment.adapter;
            // Values are reset, and progress restarts at 0 below, because the next request is
            // derived from the progress value.
            for(int index = 0; index < adapter.items.size(); ++index) {
               ((SettingItem)adapter.items.get(index)).value = 0;
            }

            adapter.notifyDataSetChanged();
            ((MainActivity)fragment.i()).progressBar.setMax(fragment.adapter.items.size());
            ((MainActivity)fragment.i()).progressBar.setProgress(0);
            if(((MainActivity)fragment.i()).pendingCount == 0) {
               byte[] data = ByteValueDecoder.buildRequest(255, 4, 0, 1);
               EventBus.getDefault().post(ByteValueDecoder.encode(data));
            } else {
               // The opening request asks for a single value at the first item's id, which the
               // first reply's matching loop expects.
               byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, fragment.adapter.getFirstScaled().id, 1);
               EventBus.getDefault().post(ByteValueDecoder.encode(data));
            }
         }
      } else {
         BatteryPacket packet = (BatteryPacket)message.obj;
         Frame response = packet.response;
         if(response != null) {
            int command = response.command;
            if(command == 4) {
               ((MainActivity)fragment.i()).pendingCount = (Integer)packet.response.values.get(0);
               ((MainActivity)fragment.i()).progressBar.setProgress(0);
               byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, fragment.adapter.getFirstScaled().id, 1);
               EventBus.getDefault().post(ByteValueDecoder.encode(data));
            } else if(command == 3) {
               Frame request = packet.request;
               // Every item whose id equals the requested address receives the first returned
               // value. Other values in the reply are not stored.
               for(int i = 0; i < fragment.adapter.items.size(); ++i) {
                  ItemAdapter adapter = fragment.adapter;
                  ArrayList items = adapter.items;
                  if((items.size() > i ? (SettingItem)items.get(i) : null).id == request.address) {
                     int value = (Integer)response.values.get(0);
                     ArrayList current = adapter.items;
                     if(current.size() > i) {
                        ((SettingItem)current.get(i)).value = value;
                        adapter.notifyDataSetChanged();
                     }
                  }
               }

               // Progress counts replies and never exceeds the bar's max, which is the item count.
               int progress = ((MainActivity)fragment.i()).progressBar.getProgress();
               if(progress < ((MainActivity)fragment.i()).progressBar.getMax()) {
                  ((MainActivity)fragment.i()).progressBar.setProgress(progress + 1);
               }

               // next is the index of the item to request, taken from the progress before this
               // reply's increment. With 3 items, the first reply has progress 0, so item 1 is
               // requested next; the reply at progress 1 leads to item 2. At progress 2, next is
               // 3, so the toast is shown.
               int next = progress + 1;
               if(next >= fragment.adapter.items.size()) {
                  Toast toast = fragment.toast;
                  if(toast != null) {
                     toast.show();
                  }
               } else {
                  // count is min(7, items.size() - progress) and is passed as the request count.
                  // Only values[0] of the reply is stored, in the item whose id was requested.
                  int remaining = fragment.adapter.items.size() - progress;
                  int count = remaining >= 7 ? 7 : remaining;
                  SettingItem item = (SettingItem)fragment.adapter.items.get(next);
                  byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, item.id, count);
                  EventBus.getDefault().post(ByteValueDecoder.encode(data));
               }
            } else if(command == 6) {
               ItemAdapter adapter = fragment.adapter;
               // A command-6 reply goes to the item whose id is the response address, as for
               // command-3 replies: the ids are not consecutive.
               int index = 0;
               while(index < adapter.items.size() && ((SettingItem)adapter.items.get(index)).id != response.address) {
                  ++index;
               }
               int value = (Integer)response.values.get(0);
               ArrayList items = adapter.items;
               if(items.size() > index) {
                  ((SettingItem)items.get(index)).value = value;
                  adapter.notifyDataSetChanged();
               }

               Snackbar.make(fragment.rootView, fragment.n(R.string.notice_write_ok), Snackbar.LENGTH_SHORT).show();
            }
         }
      }

      super.handleMessage(message);
   }

   /**
    * Reads MenuParam.value for a ChoiceListFragment one item at a time, using the same
    * progress-driven cursor and id matching as the SettingItem reader. A command-6 reply here
    * changes no item and only shows a snackbar with its own fixed text.
    */
   private void handleChoiceListMessage(Message message) {
      int what = message.what;
      ChoiceListFragment fragment = (ChoiceListFragment)this.owner;
      if(what != 1) {
         if(what == 2) {
            Toast toast = fragment.toast;
            if(toast != null) {
               toast.cancel();
            }

            ItemAdapter adapter = fragment.adapter;
            // Values are reset so that an item whose id never appears in a reply stays at 0.
            for(int index = 0; index < adapter.items.size(); ++index) {
               ((MenuParam)adapter.items.get(index)).value = 0;
            }

            adapter.notifyDataSetChanged();
            ((MainActivity)fragment.i()).progressBar.setMax(fragment.adapter.items.size());
            ((MainActivity)fragment.i()).progressBar.setProgress(0);
            if(((MainActivity)fragment.i()).pendingCount == 0) {
               byte[] data = ByteValueDecoder.buildRequest(255, 4, 0, 1);
               EventBus.getDefault().post(ByteValueDecoder.encode(data));
            } else {
               // The first item is taken straight from the list, and its id is requested with
               // count 1.
               int pendingCount = ((MainActivity)fragment.i()).pendingCount;
               ArrayList items = fragment.adapter.items;
               byte[] data = ByteValueDecoder.buildRequest(pendingCount, 3, (items.size() > 0 ? (MenuParam)items.get(0) : null).id, 1);
               EventBus.getDefault().post(ByteValueDecoder.encode(data));
            }
         }
      } else {
         BatteryPacket packet = (BatteryPacket)message.obj;
         Frame response = packet.response;
         if(response != null) {
            int command = response.command;
            if(command == 4) {
               ((MainActivity)fragment.i()).pendingCount = (Integer)packet.response.values.get(0);
               ((MainActivity)fragment.i()).progressBar.setProgress(0);
               // After pendingCount is stored, the same single-value request for the first item
               // starts the pass.
               int pendingCount = ((MainActivity)fragment.i()).pendingCount;
               ArrayList items = fragment.adapter.items;
               byte[] data = ByteValueDecoder.buildRequest(pendingCount, 3, (items.size() > 0 ? (MenuParam)items.get(0) : null).id, 1);
               EventBus.getDefault().post(ByteValueDecoder.encode(data));
            } else if(command == 3) {
               Frame request = packet.request;
               for(int i = 0; i < fragment.adapter.items.size(); ++i) {
                  ItemAdapter adapter = fragment.adapter;
                  ArrayList items = adapter.items;
                  // The reply is matched by id, so an item whose id was not the requested address
                  // keeps its value.
                  if((items.size() > i ? (MenuParam)items.get(i) : null).id == request.address) {
                     int value = (Integer)response.values.get(0);
                     ArrayList current = adapter.items;
                     if(current.size() > i) {
                        ((MenuParam)current.get(i)).value = value;
                        adapter.notifyDataSetChanged();
                     }
                  }
               }

               // Progress is both the bar's value and the cursor into the list, so nothing else
               // may change this bar during a pass.
               int progress = ((MainActivity)fragment.i()).progressBar.getProgress();
               if(progress < ((MainActivity)fragment.i()).progressBar.getMax()) {
                  ((MainActivity)fragment.i()).progressBar.setProgress(progress + 1);
               }

               // Once next reaches the item count, the pass is complete and only the toast is
               // shown.
               int next = progress + 1;
               if(next >= fragment.adapter.items.size()) {
                  Toast toast = fragment.toast;
                  if(toast != null) {
                     toast.show();
                  }
               } else {
                  int remaining = fragment.adapter.items.size() - progress;
                  int count = remaining >= 7 ? 7 : remaining;
                  // The next request starts at this item's id with up to 7 values, but only the
                  // value at that id is kept.
                  MenuParam item = (MenuParam)fragment.adapter.items.get(next);
                  byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, item.id, count);
                  EventBus.getDefault().post(ByteValueDecoder.encode(data));
               }
            } else if(command == 6) {
               // The command-6 reply is acknowledged with a snackbar only; no item value changes.
               Snackbar.make(fragment.rootView, fragment.n(R.string.notice_command_sent), Snackbar.LENGTH_SHORT).show();
            }
         }
      }

      super.handleMessage(message);
   }

   /**
    * Appends each received packet's text to the terminal's logView as one timestamped line. For
    * example, text "AA01" received at 14:05:09 becomes "[14:05:09]RECV>AA01" followed by a
    * newline. Only what 1 is used, and the packet's request and response are not read.
    */
   private void handleTerminalMessage(Message message) {
      if(message.what == 1) {
         String text = ((BatteryPacket)message.obj).text;
         TerminalFragment fragment = (TerminalFragment)this.owner;
         Date date = new Date();
         // A new SimpleDateFormat is built per message with the default locale and time zone. HH
         // gives a 24-hour clock.
         String time = (new SimpleDateFormat("HH:mm:ss")).format(date);
         StringBuilder builder = new StringBuilder();
         builder.append("[");
         builder.append(time);
         builder.append("]");
         builder.append("RECV>");
         builder.append(text);
         builder.append("\n");
         String line = builder.toString();
         // Each line ends with "\n", so appends never run together in the log view.
         fragment.logView.append(line);
      }

      super.handleMessage(message);
   }

   /**
    * Dispatches on kind. Each branch returns right after its work, so exactly one screen's logic
    * runs per message.
    */
   @Override
   public final void handleMessage(Message message) {
      switch(this.kind) {
      case 0: {
         int what = message.what;
         // Kind 0 walks fragment.registerRanges one range per request, with lastIndex pointing at
         // the range whose reply is awaited. When the last range is read, every stat card is
         // rebuilt from the stored values.
         CellVoltageFragment fragment = (CellVoltageFragment)this.owner;
         if(what != 1) {
            // The bar's max is the current number of ranges, raised again when the address 96
            // reply adds the cell ranges. Each accepted reply then sets progress to the new
            // lastIndex.
            if(what == 2) {
               Toast toast = fragment.toast;
               if(toast != null) {
                  toast.cancel();
               }

               ((MainActivity)fragment.i()).progressBar.setMax(fragment.registerRanges.size());
               ((MainActivity)fragment.i()).progressBar.setProgress(0);
               if(((MainActivity)fragment.i()).pendingCount == 0) {
                  byte[] data = ByteValueDecoder.buildRequest(255, 4, 0, 1);
                  EventBus.getDefault().post(ByteValueDecoder.encode(data));
               } else {
                  // lastIndex returns to 0 and the ranges are rebuilt before the request is built,
                  // so the first request always uses position 0 of the fresh list.
                  fragment.lastIndex = 0;
                  fragment.initRegisterRanges();
                  byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, ((RegisterRange)fragment.registerRanges.get(fragment.lastIndex)).start, ((RegisterRange)fragment.registerRanges.get(fragment.lastIndex)).count);
                  EventBus.getDefault().post(ByteValueDecoder.encode(data));
               }
            }
         } else {
            BatteryPacket packet = (BatteryPacket)message.obj;
            Frame response = packet.response;
            if(response != null) {
               int command = response.command;
               // The command-4 reply stores pendingCount and restarts the range walk exactly like
               // the what 2 branch.
               if(command == 4) {
                  ((MainActivity)fragment.i()).pendingCount = (Integer)packet.response.values.get(0);
                  ((MainActivity)fragment.i()).progressBar.setProgress(0);
                  fragment.lastIndex = 0;
                  fragment.initRegisterRanges();
                  byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, ((RegisterRange)fragment.registerRanges.get(fragment.lastIndex)).start, ((RegisterRange)fragment.registerRanges.get(fragment.lastIndex)).count);
                  EventBus.getDefault().post(ByteValueDecoder.encode(data));
               } else if(command == 3) {
                  Frame request = packet.request;
                  // A reply is accepted only when lastIndex is in bounds, its request started at
                  // the range's start, and it returned exactly the range's count. Otherwise
                  // nothing is stored and no further request is sent from here.
                  int index = fragment.lastIndex;
                  if(index >= 0 && index < fragment.registerRanges.size()) {
                     RegisterRange range = (RegisterRange)fragment.registerRanges.get(index);
                     int count = range.count;
                     int address = request.address;
                     if(range.start == address && count == response.values.size()) {
                        ArrayList values = range.values;
                        // The range's values are replaced, not appended, so rereading a range
                        // never accumulates old data.
                        values.clear();
                        ArrayList received = response.values;
                        values.addAll(received);
                        // The reply for address 96 extends the list: one range is appended per
                        // step of 4 below its fourth value, constructed with 16 plus the step. For
                        // example, a fourth value of 10 adds ranges built with 16, 20 and 24. The
                        // size check below sees the grown list, so these are read in turn.
                        if(request.address == 96) {
                           for(int offset = 0; offset < ((Integer)received.get(3)).intValue(); offset += 4) {
                              fragment.registerRanges.add(new RegisterRange(offset + 16));
                           }
                           ((MainActivity)fragment.i()).progressBar.setMax(fragment.registerRanges.size());
                        }

                        // lastIndex moves on only after a reply is accepted. A rejected reply
                        // leaves it pointing at the same range.
                        ++fragment.lastIndex;
                        ((MainActivity)fragment.i()).progressBar.setProgress(fragment.lastIndex);
                        if(fragment.lastIndex < fragment.registerRanges.size()) {
                           byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, ((RegisterRange)fragment.registerRanges.get(fragment.lastIndex)).start, ((RegisterRange)fragment.registerRanges.get(fragment.lastIndex)).count);
                           EventBus.getDefault().post(ByteValueDecoder.encode(data));
                        } else {
                           // All ranges are read, so the display is rebuilt from their values
                           // inside one try. Any exception, including the two range checks below,
                           // skips every later card and the two update calls, and only prints the
                           // stack trace.
                           try {
                              // Registers 12 to 15 feed the balancing flags only if formatRegister
                              // returns non-null for all four. Otherwise the flags keep their
                              // previous contents and balancing stays false.
                              String balance0 = fragment.formatRegister(12, 0, 0);
                              String balance1 = fragment.formatRegister(13, 0, 0);
                              String balance2 = fragment.formatRegister(14, 0, 0);
                              String balance3 = fragment.formatRegister(15, 0, 0);
                              boolean balancing = false;
                              if(balance0 != null && balance1 != null && balance2 != null && balance3 != null) {
                                 int[] words = new int[]{Integer.parseInt(balance0), Integer.parseInt(balance1), Integer.parseInt(balance2), Integer.parseInt(balance3)};

                                 // one flag per bit of registers 12-15
                                 for(int word = 0; word < 4; ++word) {
                                    for(int bit = 0; bit < 16; ++bit) {
                                       int[] flags = fragment.balancing;
                                       int flag = words[word] >> bit & 1;
                                       // For example, word 1 equal to 0x0003 sets flags 16 and 17
                                       // to 1. Any set bit marks balancing, which later adds one
                                       // entry to the register-98 text.
                                       flags[word * 16 + bit] = flag;
                                       if(flag == 1) {
                                          balancing = true;
                                       }
                                    }
                                 }
                              }

                              String range9 = fragment.formatRegister(9, 0, 0);
                              String range10 = fragment.formatRegister(10, 0, 0);
                              String range11 = fragment.formatRegister(11, 0, 0);
                              // Registers 9, 10 and 11 must all be present. If any is null, the
                              // throw ends this round before any card is updated.
                              if(range9 == null || range10 == null || range11 == null) {
                                 throw new RuntimeException("获取0009-000B寄存器失败");
                              }

                              int value9 = Integer.parseInt(range9);
                              int value10 = Integer.parseInt(range10);
                              int value11 = Integer.parseInt(range11);
                              // The allowed ranges are 0 to 2 for register 9 and 0 to 1 for
                              // registers 10 and 11. Any other value throws, so no card from this
                              // round is shown.
                              if(value9 < 0 || value9 > 2 || value10 < 0 || value10 > 1 || value11 < 0 || value11 > 1) {
                                 throw new RuntimeException("寄存器数据超出范围，本轮数据无效");
                              }

                              // Registers 0 to 4 each fill one card only when formatRegister
                              // returns non-null. A null result leaves that card's earlier text
                              // untouched.
                              String text0 = fragment.formatRegister(0, 100, 0);
                              if(text0 != null) {
                                 ((StatCardView)fragment.rootView.findViewById(2131231172)).setValueText(fragment.o(2131755554, text0));
                              }

                              String text2 = fragment.formatRegister(2, 100, 0);
                              if(text2 != null) {
                                 ((StatCardView)fragment.rootView.findViewById(2131231240)).setValueText(fragment.o(2131755564, text2));
                              }

                              String text1 = fragment.formatRegister(1, 100, 1);
                              if(text1 != null) {
                                 ((StatCardView)fragment.rootView.findViewById(2131231239)).setValueText(fragment.o(2131755542, text1));
                              }

                              String text3 = fragment.formatRegister(3, 10, 0);
                              if(text3 != null) {
                                 ((StatCardView)fragment.rootView.findViewById(2131231125)).setValueText(fragment.o(2131755540, text3));
                              }

                              String text4 = fragment.formatRegister(4, 10, 0);
                              if(text4 != null) {
                                 ((StatCardView)fragment.rootView.findViewById(2131231238)).setValueText(fragment.o(2131755540, text4));
                              }

                              String text366 = fragment.formatRegister(366, 0, 0);
                              String text367 = fragment.formatRegister(367, 0, 0);
                              // The card is filled only when both halves are present. The high
                              // part is shifted as a long, so the sum cannot overflow an int, and
                              // the low part is masked to 16 bits.
                              if(text366 != null && text367 != null) {
                                 StatCardView view = (StatCardView)fragment.rootView.findViewById(2131231134);
                                 // seconds spread over two 16-bit registers
                                 long seconds = ((long)Integer.parseInt(text366) << 16) + (Integer.parseInt(text367) & 0xFFFF);
                                 // For example, 366 = 1 and 367 = 20000 give 85536 seconds: 0
                                 // days, 23 hours and 45 minutes, so the hours-and-minutes text is
                                 // used. 1 to 999 days use the days-and-hours text, and more than
                                 // 999 days a days-only text.
                                 int days = (int)(seconds / 86400L);
                                 int rest = (int)(seconds % 86400L);
                                 int hours = rest / 3600;
                                 int minutes = rest % 3600 / 60;
                                 view.setValueText(days > 0
                                       ? days > 999 ? fragment.o(2131755534, Integer.valueOf(days))
                                       : fragment.o(2131755535, Integer.valueOf(days), Integer.valueOf(hours))
                                       : fragment.o(2131755536, Integer.valueOf(hours), Integer.valueOf(minutes)));
                              }

                              String text99 = fragment.formatRegister(99, 0, 0);
                              if(text99 != null) {
                                 ((StatCardView)fragment.rootView.findViewById(2131230838)).setValueText(fragment.o(2131755558, text99));
                              }

                              String text102 = fragment.formatRegister(102, 0, 0);
                              if(text102 != null) {
                                 StatCardView view = (StatCardView)fragment.rootView.findViewById(2131230836);
                                 // A non-numeric value leaves state at -1. That falls to the
                                 // default text, so this card cannot end the round.
                                 int state = -1;
                                 try {
                                    state = Integer.parseInt(text102);
                                 } catch (NumberFormatException e) {
                                 }

                                 String stateText;
                                 // Values 0 to 7 each pick their own text. Any other value,
                                 // including the -1 fallback, uses the default.
                                 switch(state) {
                                 case 0:
                                    stateText = fragment.n(2131755060);
                                    break;
                                 case 1:
                                    stateText = fragment.n(2131755074);
                                    break;
                                 case 2:
                                    stateText = fragment.n(2131755070);
                                    break;
                                 case 3:
                                    stateText = fragment.n(2131755076);
                                    break;
                                 case 4:
                                    stateText = fragment.n(2131755066);
                                    break;
                                 case 5:
                                    stateText = fragment.n(2131755075);
                                    break;
                                 case 6:
                                    stateText = fragment.n(2131755062);
                                    break;
                                 case 7:
                                    stateText = fragment.n(2131755072);
                                    break;
                                 default:
                                    stateText = fragment.n(2131755068);
                                    break;
                                 }

                                 view.setValueText(stateText);
                              }

                              String text98 = fragment.formatRegister(98, 0, 0);
                              if(text98 != null) {
                                 StatCardView view = (StatCardView)fragment.rootView.findViewById(2131231121);
                                 // Unlike register 102, a non-numeric value here throws
                                 // NumberFormatException. The catch below then skips every card
                                 // after this one and both update calls.
                                 int bits = Integer.parseInt(text98);
                                 ArrayList<String> list = new ArrayList<>();
                                 // Each of bits 0 to 14 adds one text, in bit order; bit 15 adds
                                 // none. For example, 0x0005 adds the bit-0 and bit-2 texts.
                                 if((bits & 1) != 0) {
                                    list.add(fragment.n(2131755454));
                                 }

                                 if((bits & 2) != 0) {
                                    list.add(fragment.n(2131755455));
                                 }

                                 if((bits & 4) != 0) {
                                    list.add(fragment.n(2131755464));
                                 }

                                 if((bits & 8) != 0) {
                                    list.add(fragment.n(2131755465));
                                 }

                                 if((bits & 0x10) != 0) {
                                    list.add(fragment.n(2131755458));
                                 }

                                 if((bits & 0x20) != 0) {
                                    list.add(fragment.n(2131755456));
                                 }

                                 if((bits & 0x40) != 0) {
                                    list.add(fragment.n(2131755461));
                                 }

                                 if((bits & 0x80) != 0) {
                                    list.add(fragment.n(2131755459));
                                 }

                                 if((bits & 0x100) != 0) {
                                    list.add(fragment.n(2131755457));
                                 }

                                 if((bits & 0x200) != 0) {
                                    list.add(fragment.n(2131755460));
                                 }

                                 if((bits & 0x400) != 0) {
                                    list.add(fragment.n(2131755467));
                                 }

                                 if((bits & 0x800) != 0) {
                                    list.add(fragment.n(2131755452));
                                 }

                                 if((bits & 0x1000) != 0) {
                                    list.add(fragment.n(2131755468));
                                 }

                                 if((bits & 0x2000) != 0) {
                                    list.add(fragment.n(2131755462));
                                 }

                                 if((bits & 0x4000) != 0) {
                                    list.add(fragment.n(2131755466));
                                 }

                                 // The balancing entry from registers 12 to 15 always comes last
                                 // in the list.
                                 if(balancing) {
                                    list.add(fragment.n(2131755453));
                                 }

                                 // With no bit set and no balancing, a single fallback text is
                                 // shown. Otherwise the entries are joined with ", ".
                                 view.setValueText(list.isEmpty() ? fragment.n(2131755463) : TextUtils.join(", ", list));
                              }

                              String text10 = fragment.formatRegister(10, 0, 0);
                              if(text10 != null) {
                                 StatCardView view = (StatCardView)fragment.rootView.findViewById(2131231199);
                                 // Values 0 to 3 each have their own text and anything else gets a
                                 // default. Register 11 below uses the same mapping.
                                 int state = Integer.parseInt(text10);
                                 view.setValueText(state != 0
                                       ? state != 1
                                       ? state != 2
                                       ? state != 3 ? fragment.n(2131755236) : fragment.n(2131755233)
                                       : fragment.n(2131755235) : fragment.n(2131755232) : fragment.n(2131755234));
                              }

                              String text9 = fragment.formatRegister(9, 0, 0);
                              if(text9 != null) {
                                 StatCardView view = (StatCardView)fragment.rootView.findViewById(2131230768);
                                 // Register 9 maps 0, 1 and 2 to their own texts and any other
                                 // value to a fourth text.
                                 int state = Integer.parseInt(text9);
                                 view.setValueText(state == 0 ? fragment.n(2131755038)
                                       : state == 1 ? fragment.n(2131755036)
                                       : state == 2 ? fragment.n(2131755037) : fragment.n(2131755039));
                              }

                              // Register 6 is shown through the same formatted-card pattern as
                              // registers 0 to 4. It is skipped when null.
                              String text6 = fragment.formatRegister(6, 0, 0);
                              if(text6 != null) {
                                 ((StatCardView)fragment.rootView.findViewById(2131230985)).setValueText(fragment.o(2131755562, text6));
                              }

                              String text11 = fragment.formatRegister(11, 0, 0);
                              if(text11 != null) {
                                 StatCardView view = (StatCardView)fragment.rootView.findViewById(2131231200);
                                 // This uses the same five-way mapping as register 10, applied to
                                 // the card for register 11.
                                 int state = Integer.parseInt(text11);
                                 view.setValueText(state != 0
                                       ? state != 1
                                       ? state != 2
                                       ? state != 3 ? fragment.n(2131755236) : fragment.n(2131755233)
                                       : fragment.n(2131755235) : fragment.n(2131755232) : fragment.n(2131755234));
                              }

                              String text7 = fragment.formatRegister(7, 0, 0);
                              if(text7 != null) {
                                 StatCardView view = (StatCardView)fragment.rootView.findViewById(2131231110);
                                 // 65535 is shown as a fixed text instead of the number. Any other
                                 // value is shown exactly as formatRegister returned it.
                                 if(Integer.parseInt(text7) == 65535) {
                                    view.setValueText(fragment.n(2131755521));
                                 } else {
                                    view.setValueText(text7);
                                 }
                              }

                              String text8 = fragment.formatRegister(8, 0, 0);
                              if(text8 != null) {
                                 StatCardView view = (StatCardView)fragment.rootView.findViewById(2131230847);
                                 // Register 8 follows the same rule: 65535 gets its own fixed text
                                 // and other values are shown as formatted.
                                 if(Integer.parseInt(text8) == 65535) {
                                    view.setValueText(fragment.n(2131755519));
                                 } else {
                                    view.setValueText(text8);
                                 }
                              }

                              // The cell views and stat cards are refreshed only at the end of a
                              // complete pass, and only if every step above finished without
                              // throwing.
                              fragment.updateCellViews();
                              fragment.updateStatCards();
                           } catch (Exception e) {
                              e.printStackTrace();
                           }
                        }
                     }
                  }
               }
            }
         }

         // Reached for every kind-0 message, whether or not a reply was accepted.
         super.handleMessage(message);
         return;
      }
      // Kind 1 reads ParamDescriptor.flags for a ParamFragment in chunks that always start at
      // address 0 with 7 values, rather than at the first item's code. Values are placed by
      // request address minus the first item's code. Example with codes 0 to 20: requests cover 0
      // to 6, 7 to 13 and 14 to 20, and the reply ending at 21 shows the toast.
      case 1: {
         int what = message.what;
         ParamFragment fragment = (ParamFragment)this.owner;
         if(what != 1) {
            if(what == 2) {
               Toast toast = fragment.toast;
               if(toast != null) {
                  toast.cancel();
               }

               ItemAdapter adapter = fragment.adapter;
               // All flags are cleared before the first request, so unread items show 0.
               for(int index = 0; index < adapter.items.size(); ++index) {
                  ((ParamDescriptor)adapter.items.get(index)).flags = 0;
               }

               adapter.notifyDataSetChanged();
               ((MainActivity)fragment.i()).progressBar.setMax(fragment.adapter.items.size());
               ((MainActivity)fragment.i()).progressBar.setProgress(0);
               // When pendingCount is 0, the 255/4/0/1 request goes first, and the command == 4
               // branch below starts the read from address 0.
               if(((MainActivity)fragment.i()).pendingCount == 0) {
                  byte[] data = ByteValueDecoder.buildRequest(255, 4, 0, 1);
                  EventBus.getDefault().post(ByteValueDecoder.encode(data));
               } else {
                  byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, 0, 7);
                  EventBus.getDefault().post(ByteValueDecoder.encode(data));
               }
            }
         } else {
            BatteryPacket packet = (BatteryPacket)message.obj;
            Frame response = packet.response;
            if(response != null) {
               int command = response.command;
               if(command == 4) {
                  ((MainActivity)fragment.i()).pendingCount = (Integer)packet.response.values.get(0);
                  ((MainActivity)fragment.i()).progressBar.setProgress(0);
                  byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, 0, 7);
                  EventBus.getDefault().post(ByteValueDecoder.encode(data));
               } else if(command == 3) {
                  Frame request = packet.request;
                  // Storing needs the request's address to locate the items, so a packet without a
                  // request stores nothing here.
                  if(request != null) {
                     ItemAdapter adapter = fragment.adapter;
                     ArrayList items = adapter.items;
                     int offset = request.address - (items.size() > 0 ? (ParamDescriptor)items.get(0) : null).code;
                     int size = response.values.size();
                     for(int i = 0; i < size; ++i) {
                        int index = i + offset;
                        int value = (Integer)response.values.get(i);
                        ArrayList current = adapter.items;
                        if(current.size() > index) {
                           ((ParamDescriptor)current.get(index)).flags = value;
                           adapter.notifyDataSetChanged();
                        }
                     }
                  }

                  // Progress is nextAddress minus the first item's code. With first code 0, a
                  // reply for 7 with 7 values gives 14.
                  int nextAddress = packet.response.values.size() + packet.request.address;
                  ProgressBar progressBar = ((MainActivity)fragment.i()).progressBar;
                  ArrayList items = fragment.adapter.items;
                  progressBar.setProgress(nextAddress - (items.size() > 0 ? (ParamDescriptor)items.get(0) : null).code);
                  ArrayList lastItems = fragment.adapter.items;
                  // The read ends once nextAddress passes the last item's code. Then only the
                  // toast is shown.
                  if(nextAddress > (lastItems.size() > 0 ? (ParamDescriptor)ListUtil.getFromEnd(lastItems, 1) : null).code) {
                     Toast toast = fragment.toast;
                     if(toast != null) {
                        toast.show();
                     }
                  } else {
                     ArrayList remainingItems = fragment.adapter.items;
                     int remaining = (remainingItems.size() > 0 ? (ParamDescriptor)ListUtil.getFromEnd(remainingItems, 1) : null).code - nextAddress + 1;
                     // The final chunk is trimmed to the codes left, including the last one. With
                     // last code 20 and nextAddress 14, it asks for 7.
                     int count = remaining <= 7 ? remaining : 7;
                     byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, nextAddress, count);
                     EventBus.getDefault().post(ByteValueDecoder.encode(data));
                  }
               }
            }
         }

         super.handleMessage(message);
         return;
      }
      // Kinds 2 to 8 and 10 delegate to helpers that follow the same what 1 and what 2 contract,
      // each casting owner to its own fragment type.
      case 2:
         this.handleSettingsMessage(message);
         return;
      case 3:
         this.handleCellMessage(message);
         return;
      case 4:
         this.handleProtectParamMessage(message);
         return;
      case 5:
         this.handleMiscParamMessage(message);
         return;
      case 6:
         this.handleParamListMessage(message);
         return;
      case 7:
         this.handleOptionListMessage(message);
         return;
      case 8:
         this.handleChoiceListMessage(message);
         return;
      // Kind 9 reads a single register at fragment.requestCode and turns its bits into InfoItem
      // states. One reply finishes the screen.
      case 9: {
         int what = message.what;
         InfoFragment fragment = (InfoFragment)this.owner;
         if(what != 1) {
            if(what == 2) {
               Toast toast = fragment.toast;
               if(toast != null) {
                  toast.cancel();
               }

               InfoListAdapter adapter = fragment.adapter;
               // Every state is reset so that only bits set in the new reply show as 1.
               for(int index = 0; index < adapter.items.size(); ++index) {
                  ((InfoItem)adapter.items.get(index)).state = 0;
               }

               adapter.notifyDataSetChanged();
               ((MainActivity)fragment.i()).progressBar.setMax(fragment.adapter.items.size());
               ((MainActivity)fragment.i()).progressBar.setProgress(0);
               if(((MainActivity)fragment.i()).pendingCount == 0) {
                  byte[] data = ByteValueDecoder.buildRequest(255, 4, 0, 1);
                  EventBus.getDefault().post(ByteValueDecoder.encode(data));
               } else {
                  // One value at requestCode is requested. The reply needs no follow-up request.
                  byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, fragment.requestCode, 1);
                  EventBus.getDefault().post(ByteValueDecoder.encode(data));
               }
            }
         } else {
            BatteryPacket packet = (BatteryPacket)message.obj;
            Frame response = packet.response;
            if(response != null) {
               int command = response.command;
               if(command == 4) {
                  ((MainActivity)fragment.i()).pendingCount = (Integer)packet.response.values.get(0);
                  ((MainActivity)fragment.i()).progressBar.setProgress(0);
                  byte[] data = ByteValueDecoder.buildRequest(((MainActivity)fragment.i()).pendingCount, 3, fragment.requestCode, 1);
                  EventBus.getDefault().post(ByteValueDecoder.encode(data));
               } else if(command == 3) {
                  // Only the first returned value is used, as a bit mask. For example, value 5
                  // gives state 1 for codes 0 and 2 and state 0 for code 1.
                  for(int i = 0; i < fragment.adapter.items.size(); ++i) {
                     InfoListAdapter adapter = fragment.adapter;
                     int value = (Integer)response.values.get(0);
                     ArrayList items = adapter.items;
                     if(items.size() > i) {
                        // each item shows one bit of the register
                        if((value & 1 << ((InfoItem)items.get(i)).code) == 0) {
                           ((InfoItem)items.get(i)).state = 0;
                        } else {
                           ((InfoItem)items.get(i)).state = 1;
                        }

                        adapter.notifyDataSetChanged();
                     }
                  }

                  // One reply completes the read. Progress is set to 100, which ProgressBar clamps
                  // to its max (the item count) when that is smaller, and the toast is shown.
                  ((MainActivity)fragment.i()).progressBar.setProgress(100);
                  Toast toast = fragment.toast;
                  if(toast != null) {
                     toast.show();
                  }
               }
            }
         }

         super.handleMessage(message);
         return;
      }
      case 10:
         this.handleTerminalMessage(message);
         return;
      // Dialog mode. what -1, -2 and -3 are DialogInterface.BUTTON_POSITIVE, BUTTON_NEGATIVE and
      // BUTTON_NEUTRAL, so the OnClickListener in obj is called with that button id and the dialog
      // held by the WeakReference in owner. If that dialog has been collected, get returns null
      // and the listener receives null. what 1 dismisses the DialogInterface in obj.
      default: {
         int what = message.what;
         if(what != -3 && what != -2 && what != -1) {
            if(what == 1) {
               ((DialogInterface)message.obj).dismiss();
            }
         } else {
            ((DialogInterface.OnClickListener)message.obj).onClick((DialogInterface)((WeakReference)this.owner).get(), message.what);
         }
         // The dialog branch returns without calling the base handleMessage. Other what values are
         // ignored.
         return;
      }
      }
   }

   /**
    * Binds one screen: kind picks the branch, and owner is the object that branch casts. The pair
    * must match, since the cast happens on the first message, not here.
    */
   public MessageHandler(int kind, androidx.fragment.app.Fragment owner) {
      this.kind = kind;
      this.owner = owner;
   }
}
