package com.cymelia.parc.pda.ruf;

import com.cymelia.parc.pda.util.DebugOutput;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class implements base64 encoding and decoding of arrays of byte.
 *
 * NOTE ABOUT END CHARACTERS. These methods always end a block of encoded characters with
 * \r\n. Thus if called directly, they may return partial blocks with a newline following.
 * That is, outputs with modular length multiples of 4 followed by \r\n. The Encode
 * and Decode methods here automatically assemble multiblocks into single outputs.
 *
 */

public abstract class base64
{
   /**
    * sm_by_encodes maps a 6-bit value 0-63 to its alphabet character. sm_by_decodes maps a 7-bit
    * character code back to 0-63, or to -1 for anything outside the alphabet, '=' included.
    */
   private static byte[] sm_by_encodes;
   private static byte[] sm_by_decodes;
   private static final byte sm_by_equals = (byte) '=';

   /**
    * Initialize the encode/decode arrays
    */
   static
   {
      String str_encodes = new String("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/");
      sm_by_encodes = str_encodes.getBytes();

      // The decode table covers only codes 0-127, so callers must never index it with a negative
      // byte.
      sm_by_decodes = new byte[128];
      for (short i = 0; i < 128; ++i)
         sm_by_decodes[i] = (byte) -1;

      // This fills in the 64 alphabet entries; every other code keeps -1, and the decoders test
      // for -1 to skip or reject a character.
      for (short i = 0; i < sm_by_encodes.length; ++i)
         sm_by_decodes[sm_by_encodes[i]] = (byte) i;
   }

   /**
    * Test the package by encoding and decoding strings or bytes.
    *
    * @param args This arg[0] can be:
    *             <ul>
    *             <li> "-test" indicating to test all combinations of three-byte inputs
    *             <li> any other string, in which case this is simply encoded and then decoded for correctness.
    *             </ul>
    */
   public static void main(String[] args)
   {

      if (args == null || args.length == 0)
         return;

      // ----------------------
      if (args[0].equalsIgnoreCase("-test"))
         // ----------------------
         {
            DebugOutput.println("Testing all three byte combinations, MSB shown");
            byte[] raw_bytes = new byte[3];
            byte[] coded_bytes = new byte[4];
            byte[] decoded_bytes = new byte[3];

            // This checks every 3-byte value and, with the j loop, each 1-, 2- and 3-byte prefix
            // of it: 256^3 inputs times 3 lengths.
            for (int i0 = 0; i0 < 256; i0++)
            {
               // The leading carriage return rewrites the same console line as a progress counter.
               DebugOutput.print("\r" + i0);
               for (int i1 = 0; i1 < 256; i1++)
                  for (int i2 = 0; i2 < 256; i2++)
                  {
                     raw_bytes[0] = (byte) i0;
                     raw_bytes[1] = (byte) i1;
                     raw_bytes[2] = (byte) i2;

                     for (int j = 1; j <= 3; j++)
                     {
                        // Encode the first j bytes of source
                        Encode(raw_bytes, j, coded_bytes, false);

                        // Reassemble and decode
                        int n = Decode(decoded_bytes, coded_bytes, false);

                        // Check match
                        for (int i = 0; i < n; i++)
                           if (raw_bytes[i] != decoded_bytes[i])
                           {
                              DebugOutput.println("COMBO FAILURE " + i0 + " " + i1 + " " + i2 + " " + j);
                              // Exit status 1 marks a round-trip mismatch in the exhaustive test;
                              // status 2 marks one in the string test.
                              System.exit(1);
                           }
                     }
                  }
            }

            DebugOutput.println("\nCOMBO SUCCESS\n");
            return;
         }

      // ----------------------
      // Else just a string
      // ----------------------

      DebugOutput.println(args[0]);

      DebugOutput.println("Encodes as:");

      byte[] raw_argbytes = args[0].getBytes();
      byte[] coded = Encode(raw_argbytes);
      DebugOutput.println(new String(coded));

      DebugOutput.println("Which decodes as:");
      byte[] decoded_argbytes = Decode(coded);
      DebugOutput.println(new String(decoded_argbytes));

      for (int i = 0; i < raw_argbytes.length; ++i)
         if (raw_argbytes[i] != decoded_argbytes[i])
         {
            DebugOutput.println("FAILURE " + i);
            System.exit(2);
         }

      DebugOutput.println(" ");
      DebugOutput.println("SUCCESS");
   }

   // -----------------------------------------------------------------------
   // Encode around the lower level so that the full array can be encoded
   // and delineated with newlines
   // -----------------------------------------------------------------------

   /**
    * Encodes an array of bytes into base64 representation. Returns the encoded
    * bytes, containing a newline character after each block of 76 characters.
    *
    * @param by_binaryArray The array of bytes to be encoded.
    * @return A byte array of "printable" base64 characters and newlines..
    */
   public static final byte[] Encode(byte[] by_binaryArray)
   {
      return Encode(by_binaryArray, null);
   }

   /**
    * Encodes an array of bytes into base64 representation. Returns the encoded
    * bytes, containing a newline character after each block of 76 characters.
    *
    * @param by_binaryArray The array of bytes to be encoded.
    * @param VnumBytes      Optional Vector to add a new Integer to, indicating the number of resulting bytes generated.
    *                       If null, ignored.
    * @return A byte array of "printable" base64 characters and newlines.
    */
   public static final byte[] Encode(byte[] by_binaryArray, Vector VnumBytes)
   {
      if (by_binaryArray == null)
         return null;

      // Size is 4 characters per started 3-byte group, plus 2 bytes for each CRLF. For 57 bytes
      // that is 76 characters and 2 CRLFs, 80 in all.
      int i_encodedLength = (by_binaryArray.length + 2) / 3 * 4;
      // A CRLF follows every 19 full groups, plus one at the end. With 56 bytes, 18 full groups
      // and one padded group give 76 characters and a single final CRLF, 78 in all.
      i_encodedLength += (by_binaryArray.length / 3 / 19 + 1) * 2;

      byte[] by_codedArray = new byte[i_encodedLength];

      // Note this index will increment only as destination bytes
      // are generated.
      int i_dest = 0;
      int i_codedBytesOnLine = 0;
      byte[] by_codedPartial = new byte[4];
      byte[] by_binaryPartial = new byte[3];

      int i_source;
      // The loop handles whole 3-byte groups only. With fewer than 3 bytes, including none, it
      // does not run and the switch below handles the rest.
      for (i_source = 0; i_source < by_binaryArray.length - 2; i_source += 3)
      {
         by_binaryPartial[0] = by_binaryArray[i_source];
         by_binaryPartial[1] = by_binaryArray[i_source + 1];
         by_binaryPartial[2] = by_binaryArray[i_source + 2];

         Encode(by_binaryPartial, 3, by_codedPartial, false);

         for (int i = 0; i < 4; ++i)
            by_codedArray[i_dest++] = by_codedPartial[i];

         i_codedBytesOnLine += 4;
         // A line break is only inserted after a full group, so a padded last group never triggers
         // a mid-output CRLF.
         if (i_codedBytesOnLine == 76)
         {
            by_codedArray[i_dest++] = (byte) '\r';
            by_codedArray[i_dest++] = (byte) '\n';
            i_codedBytesOnLine = 0;
         }
      }

      // A remainder of 0 writes nothing more, so an empty input encodes to just CRLF.
      switch (by_binaryArray.length - i_source)
      {
         case 2:
            by_binaryPartial[0] = by_binaryArray[i_source];
            by_binaryPartial[1] = by_binaryArray[i_source + 1];
            Encode(by_binaryPartial, 2, by_codedPartial, false);

            for (int i = 0; i < 4; ++i)
               by_codedArray[i_dest++] = by_codedPartial[i];
            break;

         case 1:
            by_binaryPartial[0] = by_binaryArray[i_source];
            Encode(by_binaryPartial, 1, by_codedPartial, false);

            for (int i = 0; i < 4; ++i)
               by_codedArray[i_dest++] = by_codedPartial[i];
            break;
      }

      // Always append a newline.
      by_codedArray[i_dest++] = (byte) '\r';
      by_codedArray[i_dest++] = (byte) '\n';

      // This records the number of bytes actually written, which equals the returned array's
      // length.
      if (VnumBytes != null)
         VnumBytes.addElement(new Integer(i_dest));

      return by_codedArray;
   }

   /**
    * Decodes a complete sequence of base64 characters originally encoded
    * by a call to Encode.
    *
    * @param by_codedArray the base64 array to be decoded.
    * @return A byte array of the restored bytes, or null on error
    */
   public static final byte[] Decode(byte[] by_codedArray)
   {
      // Decoded bytes are gathered one boxed Byte at a time, because the output length is unknown
      // until the whole input has been scanned.
      Vector accumulated_bytes = new Vector(32, 32);

      int i_source = 0;
      int i_codedBytesInPartial = 0;
      byte[] by_codedPartial = new byte[4];
      byte[] by_binaryPartial = new byte[3];
      boolean b_done = false;

      while (true)
      {
         if (i_codedBytesInPartial >= 4)
            ; // break to move on
         else
         // Extract next four chars, ignoring others, loading into the partial
         {
            if (i_source >= by_codedArray.length)
            {
               // Input that ends cleanly on a group boundary yields the collected bytes; an empty
               // input yields an empty array.
               if (i_codedBytesInPartial == 0)
               {
                  b_done = true;
                  if (b_done)
                  // Transfer collected decoded bytes.
                  {
                     byte[] by_return = new byte[accumulated_bytes.size()];
                     int i = 0;
                     for (Enumeration enumerator = accumulated_bytes.elements(); enumerator.hasMoreElements(); ++i)
                     {
                        by_return[i] = ((Byte) enumerator.nextElement()).byteValue();
                     }

                     return by_return;
                  }
               }

               // Input that ends with 1 to 3 characters of an incomplete group gives null.
               return null;
            }

            byte by_temp = by_codedArray[i_source++];
            // Bytes with the high bit set are skipped here, before the lookup, because they would
            // index below the 128-entry table.
            if (by_temp < 0)
               continue;

            // Assure that the character is a decodable char, or equals as padding at the end of a group.
            if (    sm_by_decodes[by_temp] >= 0
                 || by_temp == sm_by_equals
                 && i_codedBytesInPartial >= 2
                 && !(i_codedBytesInPartial == 2 && i_source < by_codedArray.length && by_codedArray[i_source] != base64.sm_by_equals)
                 && !(i_codedBytesInPartial == 3 && i_source < by_codedArray.length && by_codedArray[i_source] == base64.sm_by_equals)
               )
            {
               // Only alphabet characters and padding get here. '=' is accepted at position 2 only
               // when the next byte is '=' or the input ends, and at position 3 only when the next
               // byte is not '='. It is never accepted at position 0 or 1.
               by_codedPartial[i_codedBytesInPartial] = by_temp;
               ++i_codedBytesInPartial;
               continue; // continue to extract chars
            }

            // All other characters, including the CR and LF that Encode inserts, are dropped
            // silently.
            continue; // continue to extract chars
         }

         if (b_done)
         // Transfer collected decoded bytes.
         {
            byte[] by_return = new byte[accumulated_bytes.size()];
            int i = 0;
            for (Enumeration enumerator = accumulated_bytes.elements(); enumerator.hasMoreElements(); ++i)
            {
               by_return[i] = ((Byte) enumerator.nextElement()).byteValue();
            }

            return by_return;
         }

         // Decode four chars to up to three bytes
         int i_numDecoded = Decode(by_binaryPartial, by_codedPartial, false);

         // Pack the decoded bytes into the vector
         for (int i = 0; i < i_numDecoded; ++i)
            accumulated_bytes.addElement(new Byte(by_binaryPartial[i]));

         // Each group is decoded on its own, so padded groups from separately encoded blocks can
         // follow one another in the input.
         i_codedBytesInPartial = 0;
      }


   }

   /**
    * Accept up to three binary bytes, and encode as up to four printing base64
    * characters.
    *
    * @param by_binaryArray  The array of bytes to be encoded (Value range 0-255).
    * @param i_valid         The first i_valid bytes of by_binaryArray will be encoded.
    * @param by_codedArray   Return the four encoded bytes here.
    * @param b_ensureValid   If true, validate the input params.
    * @return true if the conversion succeeded, false for invalid params.
    */
   public static final boolean Encode(byte[] by_binaryArray,
                                      int i_valid,
                                      byte[] by_codedArray,
                                      boolean b_ensureValid)
   {
      if (b_ensureValid)
         if (    by_binaryArray == null
              || by_binaryArray.length < i_valid
              || by_codedArray == null
              || by_codedArray.length < 4
           )
            return false;

      // An i_valid outside 1-3 is refused here even when validation is off.
      switch (i_valid)
      {
         default:
            return false;

         case 3:
            // Bytes promote to int with sign extension, so the masks are required. For 0xFF, >>> 2
            // gives 0x3FFFFFFF, and & 0x3f brings it back to 63. For example, 4D 61 6E encodes as
            // TWFu.
            by_codedArray[0] = sm_by_encodes[by_binaryArray[0] >>> 2 & 0x3f];
            by_codedArray[1] = sm_by_encodes[by_binaryArray[0] << 4 & 0x30 | by_binaryArray[1] >>> 4 & 0x0f];
            by_codedArray[2] = sm_by_encodes[by_binaryArray[1] << 2 & 0x3c | by_binaryArray[2] >>> 6 & 0x03];
            by_codedArray[3] = sm_by_encodes[by_binaryArray[2] & 0x3f];
            return true;

         case 2:
            by_codedArray[0] = sm_by_encodes[by_binaryArray[0] >>> 2 & 0x3f];
            by_codedArray[1] = sm_by_encodes[by_binaryArray[0] << 4 & 0x30 | by_binaryArray[1] >>> 4 & 0x0f];
            by_codedArray[2] = sm_by_encodes[by_binaryArray[1] << 2 & 0x3c];
            by_codedArray[3] = sm_by_equals;
            return true;

         case 1:
            by_codedArray[0] = sm_by_encodes[by_binaryArray[0] >>> 2 & 0x3f];
            by_codedArray[1] = sm_by_encodes[by_binaryArray[0] << 4 & 0x30];
            by_codedArray[2] = sm_by_equals;
            by_codedArray[3] = sm_by_equals;
            return true;
      }
   }

   /**
    * Accept exactly four base-64 encoding characters, and return at most three bytes.
    *
    * @param by_binaryArray The binary bytes for the encoding characters.
    * @param by_codedArray  The four printable characters to decode
    * @param b_ensureValid  If true, validate the input params.
    * @return The number of bytes decoded, to a maximum of three (3).
    */

   public static final int Decode(byte[] by_binaryArray,
                                  byte[] by_codedArray,
                                  boolean b_ensureValid)
   {
      // Without validation, the caller must supply four characters in the 0-127 range, or the
      // table lookup goes out of bounds.
      if (b_ensureValid)
      {

         if (    by_binaryArray == null
              || by_binaryArray.length < 3
              || by_codedArray == null
              || by_codedArray.length < 4
           )
            return 0;

         // Validate the incoming characters
         for (int i_check = 0; i_check < 4; ++i_check)
            if (by_codedArray[i_check] < 0)
               return 0;

         if (sm_by_decodes[by_codedArray[0]] < 0)
            return 0;

         if (sm_by_decodes[by_codedArray[1]] < 0)
            return 0;

         // '=' has no table entry, so it shows up here as -1. A third-position '=' requires a
         // fourth-position '=' too.
         if (sm_by_decodes[by_codedArray[2]] < 0)
         {
            if (by_codedArray[2] != sm_by_equals)
               return 0;
            if (by_codedArray[3] != sm_by_equals)
               return 0;
         }

         if (sm_by_decodes[by_codedArray[3]] < 0)
            if (by_codedArray[3] != sm_by_equals)
               return 0;
      }

      int i_valid;

      // The padding fixes the byte count: no '=' gives 3 bytes, one trailing '=' gives 2, and "=="
      // gives 1.
      if (by_codedArray[3] != sm_by_equals)
         i_valid = 3;
      else if (by_codedArray[2] != sm_by_equals)
         i_valid = 2;
      else
         i_valid = 1;

      // i_code2 is -1 when the third character is '=', but then only byte 0 is produced and
      // i_code2 is not used.
      int i_code1 = sm_by_decodes[by_codedArray[1]];
      int i_code2 = sm_by_decodes[by_codedArray[2]];

      // The missing breaks are deliberate. Case 3 fills byte 2 and falls through to fill bytes 1
      // and 0.
      switch (i_valid)
      {
         case 3:
            // The byte cast keeps the low 8 bits. For TWFu, 5 << 6 | 46 = 366 and is stored as
            // 0x6E, while 22 << 4 | 1 = 353 is stored as 0x61.
            by_binaryArray[2] = (byte) (i_code2 << 6 | sm_by_decodes[by_codedArray[3]]);

         case 2:
            by_binaryArray[1] = (byte) (i_code1 << 4 | i_code2 >>> 2);

         case 1:
            by_binaryArray[0] = (byte) (sm_by_decodes[by_codedArray[0]] << 2 | i_code1 >>> 4);
            break;
      }

      return i_valid;
   }

}
