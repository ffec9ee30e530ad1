// Stand-in for the catalogue server (sign-in, users, comments, mail), in memory, for local runs and tests: node stubs/server.js [port]
// Seed data: data.json. TOKEN_TTL: access token life in seconds (default 86400).
const http = require('http'), zlib = require('zlib'), crypto = require('crypto'), fs = require('fs'), path = require('path');

let { users, comments, messages } = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json')));
const TTL = +process.env.TOKEN_TTL || 86400;
const codes = new Map(), tokens = new Map(), refresh = new Map();

const hex = n => crypto.randomBytes(n).toString('hex'), now = () => new Date().toISOString();
const maxId = list => Math.max(0, ...list.map(x => x.id)), user = id => users.find(u => u.id === +id);
let lastComment = maxId(comments), lastMessage = maxId(messages); // ids never reused
const esc = s => String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
const blank = s => !String(s ?? '').trim();
const err = (code, error) => [code, { error }], ok = notice => [200, { notice }];
const priv = m => m.kind === 'Private';
const group = type => type === 'private' ? priv : m => !priv(m); // else notifications
const toOf = (id, type) => messages.filter(m => m.to_id === id && group(type)(m));
const between = (a, b) => m => priv(m) && (m.from_id === a && m.to_id === b || m.from_id === b && m.to_id === a);
const newest = (a, b) => Date.parse(b.created_at) - Date.parse(a.created_at) || b.id - a.id;
const paged = (items, q, view) => { const l = +q.limit || 20, p = +q.page || 1; return items.sort(newest).slice((p - 1) * l, p * l).map(view); };

// JSON views; `base` is http://<Host> of the current request.
let base;
const uj = u => u && { id: u.id, nickname: u.nickname, avatar: `${base}/avatars/${u.id}.png` };
const cj = c => ({ ...c, html_body: esc(c.body), user: uj(user(c.user_id)) });
const mj = ({ from_id, to_id, ...m }) => ({ ...m, html_body: esc(m.body), from: uj(user(from_id)), to: uj(user(to_id)) });

// PNG by hand: solid RGB square.
const crcT = Array.from({ length: 256 }, (_, n) => { for (let k = 0; k < 8; k++) n = n & 1 ? 0xedb88320 ^ n >>> 1 : n >>> 1; return n; });
const crc = buf => { let c = ~0; for (const x of buf) c = crcT[(c ^ x) & 255] ^ (c >>> 8); return ~c; };
const u32 = n => Buffer.from([24, 16, 8, 0].map(s => n >>> s & 255));
const chunk = (type, data) => { const td = Buffer.concat([Buffer.from(type), data]); return Buffer.concat([u32(data.length), td, u32(crc(td))]); };
function png(color, size = 64) {
  const rgb = [16, 8, 0].map(s => (parseInt(color.slice(1), 16) >> s) & 255);
  const row = [0, ...Array(size).fill(rgb).flat()]; // filter byte, then pixels
  return Buffer.concat([Buffer.from('89504e470d0a1a0a', 'hex'),
    chunk('IHDR', Buffer.concat([u32(size), u32(size), Buffer.from([8, 2, 0, 0, 0])])),
    chunk('IDAT', zlib.deflateSync(Buffer.from(Array(size).fill(row).flat()))), chunk('IEND', Buffer.alloc(0))]);
}

function issue(uid) {
  const t = { access_token: hex(32), refresh_token: hex(32), token_type: 'Bearer', expires_in: TTL, created_at: Math.floor(Date.now() / 1000), scope: '' };
  tokens.set(t.access_token, { uid, exp: Date.now() + TTL * 1000 });
  refresh.set(t.refresh_token, { uid, access: t.access_token });
  return [200, t];
}

// [method, path, needs sign-in, handler → [status, json] (or nothing if it answered itself)]
const routes = [
  ['GET', '/oauth/authorize', 0, ({ q, res }) => {
    const to = q.redirect_uri, code = hex(16);
    if (!to) return err(400, 'invalid_request');
    codes.set(code, { uid: users[0].id });
    res.writeHead(302, { Location: to + (to.includes('?') ? '&' : '?') + 'code=' + code }).end();
  }],
  ['POST', '/oauth/token', 0, ({ b }) => {
    const [store, k] = b.grant_type === 'refresh_token' ? [refresh, b.refresh_token] : [codes, b.grant_type === 'authorization_code' && b.code];
    const hit = store.get(k);
    if (!hit) return err(400, 'invalid_grant');
    store.delete(k);
    tokens.delete(hit.access);
    return issue(hit.uid);
  }],
  ['GET', '/api/users/whoami', 1, ({ me }) => [200, uj(me)]],
  ['GET', '/avatars/:id.png', 0, ({ id, res }) => {
    if (!user(id)) return NF;
    res.writeHead(200, { 'Content-Type': 'image/png' }).end(png(user(id).color));
  }],
  ['GET', '/api/comments', 0, ({ q }) => [200, paged(comments.filter(c => c.commentable_id === +q.commentable_id &&
    (!q.commentable_type || c.commentable_type === q.commentable_type)), q, cj)]],
  ['POST', '/api/comments', 1, ({ b, me }) => {
    const c = b.comment || b;
    if (blank(c.body)) return err(422, 'body is empty');
    const n = { id: ++lastComment, body: String(c.body), created_at: now(),
      is_offtopic: String(c.is_offtopic) === 'true', commentable_id: +c.commentable_id,
      commentable_type: c.commentable_type || 'User', user_id: me.id };
    comments.push(n);
    return [201, cj(n)];
  }],
  ['GET', '/api/users/:id/unread_messages', 1, ({ id }) => {
    const unread = type => toOf(id, type).filter(m => !m.read).length;
    return [200, { messages: unread('private'), news: 0, notifications: unread() }];
  }],
  ['GET', '/api/dialogs', 1, ({ q, me }) => {
    const other = m => m.from_id === me.id ? m.to_id : m.from_id, last = new Map(); // other user → newest message
    messages.filter(m => between(me.id, other(m))(m)).sort(newest).forEach(m => last.has(other(m)) || last.set(other(m), m));
    return [200, paged([...last.values()], q, m => ({ target_user: uj(user(other(m))), message: mj(m) }))];
  }],
  ['GET', '/api/dialogs/:id', 1, ({ id, q, me }) => {
    const conv = messages.filter(between(me.id, id)), out = paged(conv, q, mj);
    conv.forEach(m => { if (m.to_id === me.id) m.read = true; });
    return [200, out];
  }],
  ['DELETE', '/api/dialogs/:id', 1, ({ id, me }) => {
    const n = messages.length;
    messages = messages.filter(m => !between(me.id, id)(m));
    return n === messages.length ? err(422, 'no conversation') : ok('Conversation removed');
  }],
  ['POST', '/api/messages', 1, ({ b, me }) => {
    const m = b.message || b;
    if (m.from_id && +m.from_id !== me.id) return err(403, 'forbidden');
    if (blank(m.body)) return err(422, 'body is empty');
    if (!user(m.to_id)) return err(422, 'unknown recipient');
    const n = { id: ++lastMessage, kind: m.kind || 'Private', read: false, body: String(m.body),
      created_at: now(), from_id: me.id, to_id: +m.to_id };
    messages.push(n);
    return [201, mj(n)];
  }],
  ['GET', '/api/users/:id/messages', 1, ({ id, q }) => [200, paged(toOf(id, q.type), q, mj)]],
  ['POST', '/api/messages/read_all', 1, ({ b, me }) => {
    toOf(me.id, b.type).forEach(m => { m.read = true; });
    return ok('Messages marked as read');
  }],
  ['POST', '/api/messages/delete_all', 1, ({ b, me }) => {
    const del = toOf(me.id, b.type);
    messages = messages.filter(m => !del.includes(m));
    return ok('Messages deleted');
  }],
].map(([method, p, auth, fn]) => ({ method, auth, fn, re: RegExp('^' + p.replace('.', '\\.').replace(':id', '(\\d+)') + '$') }));
const NF = err(404, 'not found');

// JSON or x-www-form-urlencoded (a[b]=c becomes {a: {b: c}}).
function parse(text, type) {
  if (/json/.test(type) || /^\s*\{/.test(text)) return JSON.parse(text || 'null') || {};
  const o = {};
  for (const [k, v] of new URLSearchParams(text)) {
    const m = /^(\w+)\[(\w+)\]$/.exec(k);
    if (m) (o[m[1]] ||= {})[m[2]] = v; else o[k] = v;
  }
  return o;
}
const send = (res, [code, obj]) => res.writeHead(code, { 'Content-Type': 'application/json' }).end(JSON.stringify(obj));

const server = http.createServer((req, res) => {
  let text = '';
  req.setEncoding('utf8').on('data', d => { text += d; }).on('end', () => {
    try {
      const url = new URL(req.url, 'http://x'), q = Object.fromEntries(url.searchParams);
      const b = parse(text, req.headers['content-type']);
      let p, me;
      const r = routes.find(r => r.method === req.method && (p = r.re.exec(url.pathname)));
      if (!r) return send(res, NF);
      if (r.auth) {
        const t = tokens.get((/^Bearer\s+(\S+)/i.exec(req.headers.authorization) || [])[1]);
        if (!t || t.exp <= Date.now()) return send(res, err(401, 'invalid_token'));
        me = user(t.uid);
      }
      base = 'http://' + req.headers.host;
      const out = r.fn({ q, b, id: +p[1], me, res });
      if (out) send(res, out);
    } catch (e) { send(res, err(e instanceof SyntaxError ? 400 : 500, e.message)); } // bad JSON: 400
  });
});
server.listen(+(process.argv[2] ?? 8088), '127.0.0.1', () => console.log('listening on ' + server.address().port));
